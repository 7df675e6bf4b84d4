/*
 * Draws horizontal ruled lines behind a scroll view's content, one text line apart, so they line
 * up with the rows of an attached TextView. The spacing starts at 35dp and becomes the text's font
 * height plus its extra line spacing once setNoteEditorText is called. Nothing is drawn before
 * that call. Lines are on unless the stored setting holds a non-empty value other than "on".
 */
package com.dramevik.diary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dramevik.topic.R;
import com.dramevik.diary.utils.DisplayUtil;
import com.quavatra.base.util.RhythmUtil;

public class CustomeLineScrollView extends ScrollView {

	private float unitHeight=DisplayUtil.dip2px(35);
	TextView editorText;
	
	private boolean drawLine=false;
	public CustomeLineScrollView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
			
		paint.setStrokeWidth(1f);
		paint.setColor(getResources().getColor(R.color.light_title_bg_color));
		String state = RhythmUtil.getValue("state_wanggexian");
		if(TextUtils.isEmpty(state)||state.equals("on")){
			drawLine=true;
		}
	}

	private Paint paint=new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(editorText==null){
			return;
		}
		// Lines span the taller of this view and the text, so rows scrolled into view are ruled
		// too. With 1000 px and a 50 px unit, temp is 20 and lines fall at 50 through 950.
		float scroll_Y=getHeight();
		if(editorText.getHeight()>scroll_Y){
			scroll_Y = editorText.getHeight();
		}
		float temp = scroll_Y/unitHeight;
		if(unitHeight==0){
            return;
        }

		if(drawLine){
			int drawTemp=1;
			while(drawTemp<temp){
        	
        		canvas.drawLine(0, unitHeight*drawTemp, getWidth(), unitHeight*drawTemp, paint);
        		drawTemp++;
        	}
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The lines are drawn in onDraw, so each scroll step asks for a redraw.
		postInvalidate();
	}

	public void setNoteEditorText(TextView editorText) {
		this.editorText = editorText;
		unitHeight = getPaintHeight(editorText.getPaint())+editorText.getLineSpacingExtra();
	}
	
	public static int getPaintHeight(Paint paint) {

		Paint.FontMetrics fm = paint.getFontMetrics();

		// top is negative above the baseline, so adding the two absolute values gives the full
		// glyph height.
		return (int) (Math.abs(fm.bottom) + Math.abs(fm.top));
	}
}

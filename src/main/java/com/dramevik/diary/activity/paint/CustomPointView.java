/*
 * Draws one filled shape, either a circle or a rounded bar, in the paint's color, which is gray
 * until setColor changes it. The screen uses it both as a width preview and as a color swatch.
 * setProgressWidth turns a percentage of the view's height into the shape's thickness in pixels,
 * and each setter calls postInvalidate so that the next onDraw shows the change.
 */
package com.dramevik.diary.activity.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dramevik.diary.utils.DisplayUtil;

public class CustomPointView extends View {
    public final static int INVALID = -1;
    public final static int ROUND_RECT = 0;
    public final static int ROUND = 1;

    private int mode = ROUND;
    /**
     * INVALID makes onDraw fill the whole view; once setProgressWidth has set a value, it is never
     * below 1dp.
     */
    private int width = INVALID;//可绘制的像素大小
    private Paint paint;
    private int progress = 0;

    public CustomPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);// 防止边缘的锯齿
        paint.setColor(Color.GRAY);// 设置画笔的颜色
    }

    protected void onDraw(Canvas canvas) {

        // 画背景
        super.onDraw(canvas);
        if (mode == ROUND) {
            if (width == INVALID) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, paint);
            } else {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, width / 2, paint);
            }
        } else {
            RectF f = new RectF();
            if (width == INVALID) {
                f.set(0, 0, getWidth(), getHeight());
            } else {
                // The bar spans the full view width, is width pixels tall and is centered
                // vertically; for example, a 60px-high view with width 24 gives top 18 and bottom
                // 42.
                f.set(0, getHeight() / 2 - (width / 2), getWidth(), getHeight() / 2 + (width / 2));
            }
            canvas.drawRoundRect(f, DisplayUtil.dip2px(25), DisplayUtil.dip2px(25), paint);
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        postInvalidate();
    }

    public void setProgressWidth(int p) {
        int baseWidth = this.getHeight();
        if (baseWidth <= 0) {
            baseWidth = DisplayUtil.dip2px(25);
        }
        // Example: a 60px-high view with p 40 gives 60*40/100 = 24px. Before layout the height is
        // 0, so a 25dp base is used instead. Integer division truncates, so a small p can reach 0
        // before the 1dp floor applies.
        width = baseWidth * p / 100;
        if (width < DisplayUtil.dip2px(1))
            width = DisplayUtil.dip2px(1);
        this.progress = p;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressWidth() {
        return width;
    }
}

/*
 * An ImageSpan that can report taps. A caller attaches an OnClickListener together with an image
 * index through setOnClickListener, and ClickableMovementMethod calls onClick when a touch is
 * lifted over the span's text offset. onClick passes on only the stored index, so the listener
 * tells which image was tapped by that number rather than by the span or the view. Every
 * constructor hands its arguments straight to the matching ImageSpan constructor.
 */
package com.dramevik.diary.activity.ui.clickimagespan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.view.View;

/** 点击图片 Span */
public class ClickableImageSpan extends ImageSpan {
    public static final String TAG = "ClickableImageSpan";
    private Rect innerRect;
    private float unitHeight = 0;

    public ClickableImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context,b,verticalAlignment);
    }

    public ClickableImageSpan(Context context, Bitmap b) {
        super(context, b);

    }

    public ClickableImageSpan(Drawable d) {
        super(d);

    }

    public ClickableImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public ClickableImageSpan(Drawable d, String source) {
        super(d, source);

    }

    public ClickableImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d,source,verticalAlignment);
    }

    public ClickableImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context,uri,verticalAlignment);
    }

    public ClickableImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public ClickableImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context,resourceId,verticalAlignment);
    }

    public ClickableImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public String getSource() {
        return super.getSource();
    }

    /**
     * Does nothing until setOnClickListener has supplied a listener. The widget argument is
     * ignored, and only the stored index is passed on.
     */
    public void onClick(View widget) {

        if (mlistener != null) {
            mlistener.onClick(index);
        }

    }

    /** 点击图片 */
    public interface OnClickListener {
        /**
         * 点击图片
         *
         * @param index 图片索引
         */
        void onClick(int index);
    }

    /**
     * 调整高度
     */
    public void adjustHeight(int i) {

    }

    /**
     * 点击图片监听器
     */
    private OnClickListener mlistener;
    private int index;

    /**
     * Index and listener are set in one call, so the number passed to onClick always belongs to
     * the same registration as the listener.
     */
    public void setOnClickListener(int index,OnClickListener listener) {
        this.index=index;
        mlistener = listener;
    }

    /**
     * Each call replaces innerRect with a new Rect built from the given edges.
     */
    public void setInnerBounds(int left, int top, int right, int bottom) {
        innerRect = new Rect(left	, top, right, bottom);
    }
}

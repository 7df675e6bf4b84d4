package com.dramevik.diary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The diary editor. While its own text can scroll, a touch scrolls the text rather than the
 * scroll view it sits in.
 */
public class ScrollEditText extends EditText {

	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canScrollVertically(1) || canScrollVertically(-1)) {
			getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Watches touches in dispatchTouchEvent, before any view sees them, and tracks one gesture from
 * down to up in its fields. When an edge drag starts, the views get a cancel and every later move
 * drives the window's translation. setSwipeBackEnable(false) passes every event straight through.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A drag that starts at the left edge moves the screen with the finger; released past a third of
 * the width it finishes the activity, otherwise the screen springs back. Taps at the edge still
 * reach the views.
 */
public class SwipeBackActivity extends Activity {

    /**
     * For example, at density 2.5 a touch must go down within 50 px of the left edge.
     */
    private static final int EDGE_DP = 20;

    private boolean swipeBackEnable = true;
    private boolean edgeDown = false;
    private boolean dragging = false;
    private float downX;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!swipeBackEnable) {
            return super.dispatchTouchEvent(ev);
        }
        View content = getWindow().getDecorView();
        // Computed before the switch; on ACTION_DOWN it uses the previous gesture's downX and is
        // not read.
        float dx = ev.getRawX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                edgeDown = downX < EDGE_DP * getResources().getDisplayMetrics().density;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after a rightward move past the touch slop. Leftward and
                // small moves keep going to the views.
                if (edgeDown && !dragging && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    // The views stop tracking this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // Clamped at 0, so sliding back past the start point leaves the screen in
                    // place rather than shifting it left.
                    content.setTranslationX(Math.max(0, dx));
                    // Returning true keeps the moves from the views for the rest of the drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                edgeDown = false;
                if (dragging) {
                    dragging = false;
                    // For example, with a 1080 px wide window, release more than 360 px right of
                    // the start to finish. A cancel always springs back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3f) {
                        finish();
                        // The exit animation is removed because the screen has already moved with
                        // the finger.
                        overridePendingTransition(0, 0);
                    } else {
                        content.setTranslationX(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

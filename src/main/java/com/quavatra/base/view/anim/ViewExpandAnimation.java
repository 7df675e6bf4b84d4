/*
 * Lasts 300 ms. On each frame it writes a height between the two ends, chosen by the interpolated
 * time, straight into the layout params and then asks for a new layout.
 */
package com.quavatra.base.view.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the view's layout height from fromHeight to toHeight (pixels).
 */
public class ViewExpandAnimation extends Animation {

    private final View view;
    private final int fromHeight;
    private final int toHeight;

    public ViewExpandAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 100 to 300 at time 0.5 gives 200; the cast drops any fraction.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }
}

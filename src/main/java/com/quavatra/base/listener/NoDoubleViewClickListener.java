package com.quavatra.base.listener;

import android.view.View;

/**
 * Ignores a click that comes within MIN_CLICK_DELAY_TIME of the last one passed on.
 */
public abstract class NoDoubleViewClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}

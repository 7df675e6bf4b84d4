package com.quavatra.base.util;

import android.widget.Toast;

import com.quavatra.base.BaseApplication;

public class ToastTool {

    /**
     * Posted to the main looper, so it may be called from any thread.
     */
    public static void showToast(final String text) {
        BaseApplication.runOnUiThread(() ->
                Toast.makeText(BaseApplication.applicationContext, text, Toast.LENGTH_SHORT).show());
    }
}

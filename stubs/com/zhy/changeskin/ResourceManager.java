// Stand-in for the skin library (com.zhy.changeskin): reads the app's own resources by name.
package com.zhy.changeskin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quavatra.base.BaseApplication;

public class ResourceManager {
    /** Null when the app has no drawable of that name. */
    public Drawable getDrawableByName(String name) {
        Context context = BaseApplication.applicationContext;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    public int getColor(String name) {
        Context context = BaseApplication.applicationContext;
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return context.getResources().getColor(id, context.getTheme());
    }
}

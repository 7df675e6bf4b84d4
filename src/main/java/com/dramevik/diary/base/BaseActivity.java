/*
 * Base screen that, once a layout is set, makes the back button finish the screen and paints its
 * title areas in the saved skin colour. The colour is kept in RhythmUtil storage under skin_value
 * with a five-letter "color" prefix. saveSkin writes it, and getCurrentSkinColor reads it back or
 * falls back to MAIN_BG_BLUE when nothing is stored. A static helper tints drawables.
 */
package com.dramevik.diary.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.DrawableCompat;

import com.dramevik.topic.R;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.RhythmUtil;

public class BaseActivity extends BaseSwipeBackActivity {
    public static final int MAIN_BG_BLUE = -10714180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setContentView(int resid) {
        super.setContentView(resid);
        // This runs after super.setContentView so the views already exist. Every layout passed
        // here needs views with ids imgBack and emptyView, because both are used with no null
        // check.
        findViewById(R.id.imgBack).setOnClickListener(view -> finish());
        switchSkin();
    }

    protected void switchSkin() {
        int color = getCurrentSkinColor();
        findViewById(R.id.emptyView).setBackgroundColor(color);
        // The three title containers are optional, so each is looked up and painted only when the
        // layout has it.
        if (findViewById(R.id.title_layout) != null) {
            findViewById(R.id.title_layout).setBackgroundColor(color);
        }
        if (findViewById(R.id.layoutTop) != null) {
            findViewById(R.id.layoutTop).setBackgroundColor(color);
        }
        if (findViewById(R.id.layoutTitle) != null) {
            findViewById(R.id.layoutTitle).setBackgroundColor(color);
        }
    }

    public static int getCurrentSkinColor() {
        String color = RhythmUtil.getValue("skin_value");
        if (TextUtils.isEmpty(color)) {
            return MAIN_BG_BLUE;
        }
        // stored value carries a "color" prefix
        color = color.substring(5, color.length());
        // For example, saveSkin("#3F51B5") stores "color#3F51B5", and substring(5) gives
        // "#3F51B5". Color.parseColor turns that into an int and throws IllegalArgumentException
        // on text it cannot read as a colour.
        return Color.parseColor(color);
    }

    public static void saveSkin(String value) {
        RhythmUtil.saveValue("skin_value", "color" + value);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // wrap may return a different object, so callers must use the returned drawable, not the
        // one they passed in.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }


}

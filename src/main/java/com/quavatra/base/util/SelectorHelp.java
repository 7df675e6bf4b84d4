/*
 * Builds drawables and colour lists that change with the pressed state, plus rounded solid
 * backgrounds, for setting on views in code.
 */
package com.quavatra.base.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorHelp {

    /**
     * A background showing normalColor, and pressedColor while pressed.
     */
    public static StateListDrawable newSeletor(int normalColor, int pressedColor) {
        return newSeletor(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
    }

    public static StateListDrawable newSeletor(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // States are matched in the order they were added, and the empty set matches every state.
        // The pressed entry must therefore come first, or it would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static ColorStateList newTextColorList(int normalColor, int pressedColor) {
        // The same ordering rule applies here: the pressed state set comes first, and its colour
        // sits at the same index in the second array.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressedColor, normalColor});
    }

    /**
     * A solid colour background with corners of the given radius in pixels.
     */
    public static GradientDrawable getRoundColorBg(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}

/*
 * Wraps one private SharedPreferences file for string and int values, opening it through the
 * application context on every call. Saves use apply, so the new value is visible in memory at
 * once and is written to disk in the background.
 */
package com.quavatra.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatra.base.BaseApplication;

/**
 * Key/value settings kept in one SharedPreferences file.
 */
public class RhythmUtil {

    private static SharedPreferences getPreferences() {
        return BaseApplication.applicationContext.getSharedPreferences("rhythm", Context.MODE_PRIVATE);
    }

    /**
     * "" when the key was never saved.
     */
    public static String getValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void saveValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * A key saved as a string makes getInt throw ClassCastException.
     */
    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}

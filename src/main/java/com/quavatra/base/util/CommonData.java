/*
 * Holds process-wide values read once from a Context: the package name, the screen's pixel width
 * and density, and a folder path built from the package name. Until init runs, the fields keep
 * their defaults of null or zero.
 */
package com.quavatra.base.util;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

public class CommonData {

    public static String PACKAGENAME;
    public static int screenWidth;
    public static float screenDesiny;
    /**
     * The app's folder on external storage, ending with a separator.
     */
    public static String ALBUM_PATH;

    /**
     * Filled by BaseApplication.onCreate.
     */
    public static void init(Context context) {
        PACKAGENAME = context.getPackageName();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenDesiny = metrics.density;
        // Reads PACKAGENAME, so this line must stay after that assignment.
        ALBUM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + PACKAGENAME + File.separator;
    }
}

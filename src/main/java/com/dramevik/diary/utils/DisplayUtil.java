/*
 * Android display helpers: unit conversion with round-half-up, status and navigation bar styling,
 * a full-height snapshot of a view, bitmap file output and sampled thumbnails.
 * getImageThumbnailUrl feeds writeBitmap, which saves the thumbnail under CommonData.ALBUM_PATH.
 * The one-argument dip2px and myShot read screen values from CommonData, so those must be set
 * before use.
 */
package com.dramevik.diary.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavatra.base.util.CommonData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DisplayUtil {
    public static int dip2px(float dpValue) {
        final float scale = CommonData.screenDesiny;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
        // gives 28. A density of 0 yields 0.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue, float density) {
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dip(float pxValue, float density) {
        return (int) (pxValue / density + 0.5f);
    }

    public static int px2sp(float pxValue, float fontScale) {
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue, float fontScale) {
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * fitView is only touched on KitKat and later for brands containing "HUAWEI" or "HONOR", so it
     * must be non-null there; placeHolder may be null.
     */
    public static void setColor(Activity activity, View fitView, View placeHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(placeHolder!=null)
                placeHolder.setVisibility(View.VISIBLE);
            // From Lollipop the translucent flags just set are cleared again and replaced by
            // transparent status and navigation bars drawn by the window, with content laid out
            // behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
            if(android.os.Build.BRAND.contains("HUAWEI")||android.os.Build.BRAND.contains("HONOR")){
                fitView.setFitsSystemWindows(true);
            }
        }
        // setSystemUiVisibility replaces all flags, so on M and later the LAYOUT_STABLE and
        // HIDE_NAVIGATION bits set above are dropped, leaving fullscreen layout plus dark status
        // bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }



    /**
     * Sets or clears MIUI's dark status bar flag through reflection on the window; true only when
     * every lookup and the invoke succeed, false for a null activity or any exception.
     */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
        boolean result = false;
        if (activity != null) {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    // setExtraFlags is given value then mask: passing the flag as both sets the
                    // bit, passing 0 with it as mask clears only that bit.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void setStatusBarLightMode(Activity activity, boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View view = activity.getWindow().getDecorView();
            if (view != null) {
                // Reads the current flags and toggles only the light status bar bit, so other
                // system UI flags are kept; below M nothing changes.
                int vis = view.getSystemUiVisibility();
                if (isLight) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                view.setSystemUiVisibility(vis);
            }
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static Bitmap myShot(View view) {
        view.getWindowVisibleDisplayFrame(new Rect());
        view.setDrawingCacheEnabled(true);
        // Width is forced to CommonData.screenWidth and height is unbounded, so the measured
        // height is the full content height rather than the visible part.
        view.measure(View.MeasureSpec.makeMeasureSpec(CommonData.screenWidth, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    /**
     * path is a directory and fm is appended directly, so path needs a trailing separator; fm may
     * name subfolders, and missing folders are made. Any existing file is deleted first. PNG is
     * written lossless and JPEG at quality 75; any other extension leaves an empty file.
     */
    public static void writeBitmap(String path, String fm, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            File folder = new File(path + fm).getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(path + fm);
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            if (fm != null && !"".equals(fm)) {
                int index = fm.lastIndexOf(".");
                if (index != -1) {
                    // Lowercasing lets "IMG.PNG" and "a.JPG" match.
                    String fileType = fm.substring(index
                              + 1).toLowerCase();
                    if ("png".equals(fileType)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                    } else if ("jpg".equals(fileType) || "jpeg".equals(fileType)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);

                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    public static Bitmap getImageThumbnailUrl(String url, int width, int height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // Sample size is the smaller integer ratio, so both decoded sides stay at least the
        // target: a 4000x3000 image for 400x400 gives ratios 10 and 7, hence 7, which the decoder
        // rounds down to 4. Images smaller than the target give 0 and decode at full size; a width
        // or height of 0 throws ArithmeticException.
        int wRatio = w / width;
        int hRatio = h / height;
        if (wRatio >= hRatio)
            wRatio = hRatio;

        if (wRatio > 0)
            options.inSampleSize = wRatio;
        else {
            options.inSampleSize = 1;
        }
        // extractThumbnail recycles the sampled bitmap. The thumbnail is also written to the album
        // folder before it is returned; a file that does not decode gives null and nothing is
        // written.
        Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(url, options), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (resizeBmp != null)
            writeBitmap(CommonData.ALBUM_PATH, "share_img/share_img_thum.png", resizeBmp);
        return resizeBmp;
    }
}

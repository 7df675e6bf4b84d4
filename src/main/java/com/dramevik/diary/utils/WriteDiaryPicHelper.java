package com.dramevik.diary.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.CommonData;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pictures of a diary: picking, cropping, saving, and showing the `<img src="..."/>` tags of its
 * text as pictures.
 */
public class WriteDiaryPicHelper {
    /**
     * Saved and downloaded pictures; a downloaded one is named after its URL's hashCode.
     */
    public static String PIC_PATH = CommonData.ALBUM_PATH + "diary/pic/";
    /**
     * A photo taken with the camera (request code 1).
     */
    public static Uri imageUri;
    /**
     * Where the crop (request code 2) is written.
     */
    public static Uri outputUri;

    /**
     * The text with every `<img src="..."/>` tag removed.
     */
    public static String pickContent(String content) {
        return content.replaceAll("<img src=\"[^\"]*\"/>", "");
    }

    /**
     * With showPic the tags become pictures through TextTool, and missing ones are downloaded
     * with listener told when done; without it only the text is shown.
     */
    public static void parseText(TextView tv, String content, boolean showPic, OnDownloadListener listener) {
        tv.setText(showPic ? TextTool.getSpannableString(tv, content, null, listener) : pickContent(content));
    }

    /**
     * Opens the gallery; the picked picture comes back under request code 3.
     */
    public static void openPic(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Crops uri into outputUri; the result comes back under request code 2.
     */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        File file = new File(PIC_PATH + "crop.jpg");
        file.getParentFile().mkdirs();
        outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Writes the bitmap as a new PNG under PIC_PATH. Returns its path, or null when writing fails.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File file = new File(PIC_PATH + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

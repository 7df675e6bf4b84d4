/*
 * Shares a bitmap by saving it as a JPEG at one fixed path and opening the system chooser for it.
 * saveBitmap overwrites the same share.jpg each time and asks the media scanner to index it;
 * sharePic shows a toast and stops when saving fails, the file is missing, or no app accepts the
 * send.
 */
package com.dramevik.diary.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {

    private static String PIC_PATH = CommonData.ALBUM_PATH +"diary/pic/";
    private static String FILENAME ="share.jpg";

    public static void sharePic(Context context, Bitmap bm) {
        String picpath = saveBitmap(bm);
        if (picpath == null) {
            ToastTool.showToast("分享失败，图片不存在");
            return;
        }
        File file=new File(picpath);
        if(!file.exists()) {
            ToastTool.showToast("分享失败，图片不存在");
            return;
        }
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a content URI from the authority packageName + ".fileprovider" with a
            // read grant is used; the manifest must declare that provider covering PIC_PATH.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
           share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        share_intent.setType("image/jpeg");
        Intent chooser = Intent.createChooser(share_intent, "分享");

        // Resolution is checked on the plain send intent rather than the chooser, so this fails
        // only when no app handles image/jpeg.
        if (share_intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }else{
            ToastTool.showToast("分享失败");
        }
    }

    private static String saveBitmap(Bitmap bm) {
         File tmpDir = new File(PIC_PATH);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        File img = new File(PIC_PATH+FILENAME);
        try {
            // createNewFile is false for an existing file, and FileOutputStream then truncates it,
            // so the previous share image is replaced.
            img.createNewFile();
            FileOutputStream fos = new FileOutputStream(img);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(img));
            BaseApplication.applicationContext.sendBroadcast(intent);
            return img.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

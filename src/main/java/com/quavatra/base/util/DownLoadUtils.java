/*
 * Fetches a URL's body on the shared thread pool, stores it under a name derived from the URL,
 * then reports success or failure through the main thread. Each download call runs its own
 * background task. The listener field is read only when the result is posted, so whichever
 * listener is set at that moment is the one told.
 */
package com.quavatra.base.util;

import com.dramevik.diary.utils.WriteDiaryPicHelper;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture to WriteDiaryPicHelper.PIC_PATH + url.hashCode(), the name TextTool and
 * DataParser look up. The listener may be set after download(); it is called on the main thread.
 */
public class DownLoadUtils {

    private OnDownloadListener listener;

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void download(final String url) {
        ThreadPool.execute(() -> {
            try {
                File dir = new File(WriteDiaryPicHelper.PIC_PATH);
                dir.mkdirs();
                // The name is the decimal hash, so it may begin with a minus sign.
                File file = new File(WriteDiaryPicHelper.PIC_PATH + url.hashCode());
                // Written to a temporary name first, so a broken download never looks cached.
                File tmp = new File(file.getPath() + ".tmp");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // The streams are closed when this block ends, before the finally disconnects and
                // before the rename, so the file is complete when it gets its final name.
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    connection.disconnect();
                }
                tmp.renameTo(file);
                BaseApplication.runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onDownloadComplete(DownLoadUtils.this, url);
                    }
                });
            } catch (Exception e) {
                BaseApplication.runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onDownloadError(DownLoadUtils.this, e);
                    }
                });
            }
        });
    }
}

package com.quavatra.base.listener;

import com.quavatra.base.util.DownLoadUtils;

/**
 * Called on the main thread once a DownLoadUtils download has ended.
 */
public interface OnDownloadListener {
    void onDownloadError(DownLoadUtils utils, Exception e);

    /**
     * url is the address that was downloaded.
     */
    void onDownloadComplete(DownLoadUtils utils, Object url);
}

package com.lorsanex.cloudread.util;

import android.app.DownloadManager;
import android.net.Uri;

/**
 * Progress, status and local file of one system download (for the app recommendation list).
 */
public class DownloadProgressHelper {

    /** The system download provider's table; observe it for progress changes. */
    public static final Uri CONTENT_URI = DownloadManagerPro.CONTENT_URI;

    private final DownloadManagerPro downloadManagerPro;

    public DownloadProgressHelper(DownloadManager downloadManager) {
        downloadManagerPro = new DownloadManagerPro(downloadManager);
    }

    /**
     * {bytes downloaded so far, total bytes}; -1 each when unknown.
     */
    public int[] getProgress(long downloadId) {
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        return new int[] {bytesAndStatus[0], bytesAndStatus[1]};
    }

    /**
     * One of DownloadManager.STATUS_*, or -1 when unknown.
     */
    public int getStatus(long downloadId) {
        return downloadManagerPro.getStatusById(downloadId);
    }

    public String getLocalPath(long downloadId) {
        return downloadManagerPro.getFileName(downloadId);
    }
}

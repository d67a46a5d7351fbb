package com.lorsanex.cloudread.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the progress, status and file of one system download.
 */
public class DownloadManagerPro {

    /** The system download provider's table; observe it for progress changes. */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    private final DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * {bytes downloaded so far, total bytes, status}; {-1, -1, 0} when the download is unknown.
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] result = new int[] {-1, -1, 0};
        Cursor c = query(downloadId);
        if (c == null) {
            return result;
        }
        try {
            if (c.moveToFirst()) {
                result[0] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                result[1] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                result[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * One of DownloadManager.STATUS_*, or -1 when the download is unknown.
     */
    public int getStatusById(long downloadId) {
        Cursor c = query(downloadId);
        if (c == null) {
            return -1;
        }
        try {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            c.close();
        }
        return -1;
    }

    /**
     * Local path of the downloaded file, or null when unknown or not yet stored.
     */
    public String getFileName(long downloadId) {
        Cursor c = query(downloadId);
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                String localUri = c.getString(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_LOCAL_URI));
                return localUri == null ? null : Uri.parse(localUri).getPath();
            }
        } finally {
            c.close();
        }
        return null;
    }

    private Cursor query(long downloadId) {
        if (downloadManager == null || downloadId < 0) {
            return null;
        }
        return downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
    }
}

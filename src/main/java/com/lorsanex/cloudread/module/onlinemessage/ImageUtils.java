/*
 * Static helpers for the module's storage and HTTP setup: a cache directory under external
 * storage, the free space on a path, and turning off HTTP keep-alive on API levels below Froyo.
 * The private constructor stops instances from being made.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.lorsanex.cloudread.constant.FileStorage;

import java.io.File;

/**
 * Class containing some static utility methods.
 */
class ImageUtils {
    private ImageUtils() {
    };

    public static final int IO_BUFFER_SIZE = 8 * 1024;

    private static final String TAG = "ImageUtils";

    /**
     * Workaround for the HTTP connection reuse bug pre-Froyo.
     */
    public static void disableConnectionReuseIfNecessary() {
        // HTTP connection reuse which was buggy pre-froyo
        if (hasHttpConnectionBug()) {
            // A system property, so it affects every HTTP connection in the process, not just one.
            System.setProperty("http.keepAlive", "false");
        }
    }

    public static File getExternalCacheDir(Context context) {
        
        // The context is unused. The path is built by plain string concatenation, so any separator
        // must come from the constant.
        return new File(Environment.getExternalStorageDirectory().getPath()+ FileStorage.ARECORD_CACHE_DIR);
    }

    @SuppressLint("NewApi")
    public static long getUsableSpace(File path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        StatFs stats = new StatFs(path.getPath());
        // Both values are cast to long before multiplying to avoid int overflow: 4096 × 1,000,000
        // blocks is 4,096,000,000, which is above the int maximum.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    public static boolean hasHttpConnectionBug() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }
}

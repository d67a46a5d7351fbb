package com.lorsanex.cloudread.util;

import java.text.DecimalFormat;

/**
 * Turns a byte count into a short text such as "12.50MB".
 */
public class GetFileSizeUtil {

    private static GetFileSizeUtil instance;

    public static synchronized GetFileSizeUtil getInstance() {
        if (instance == null) {
            instance = new GetFileSizeUtil();
        }
        return instance;
    }

    public String FormetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1024L * 1024) {
            return df.format(fileSize / 1024.0) + "KB";
        } else if (fileSize < 1024L * 1024 * 1024) {
            return df.format(fileSize / (1024.0 * 1024)) + "MB";
        }
        return df.format(fileSize / (1024.0 * 1024 * 1024)) + "GB";
    }
}

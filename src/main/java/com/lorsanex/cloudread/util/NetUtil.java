package com.lorsanex.cloudread.util;

/**
 * Network-related display decisions.
 */
public class NetUtil {

    /**
     * Whether network images may be loaded: the same setting check as Tool.showImg().
     */
    public static boolean shouldLoadImages() {
        return Tool.showImg();
    }
}

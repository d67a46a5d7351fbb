package com.lorsanex.cloudread.util;

/**
 * Reads from the same preferences as SharedPreferencesUtil.
 */
public class SharedPrefs {

    public static boolean getBoolean(String key, boolean defValue) {
        return SharedPreferencesUtil.readBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return SharedPreferencesUtil.readString(key, defValue);
    }
}

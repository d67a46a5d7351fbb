package com.lorsanex.cloudread.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorsanex.cloudread.application.AppApplication;

/**
 * App settings and session values (login flag, token, user id, display modes...), kept in the
 * default shared preferences of the application context. The save methods commit at once and
 * return whether the write succeeded.
 */
public class SharedPreferencesUtil {

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppApplication.getAppContext());
    }

    public static String readString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    public static int readInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    /**
     * Whether a switch setting is on; the same value readBoolean gives.
     */
    public static boolean isActive(String key, boolean defValue) {
        return readBoolean(key, defValue);
    }

    /**
     * Turns a switch setting on or off; isActive and readBoolean read it back.
     */
    public static boolean saveActive(String key, boolean active) {
        return saveBoolean(key, active);
    }

    public static boolean saveString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }

    public static boolean saveBoolean(String key, boolean value) {
        return getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean saveInt(String key, int value) {
        return getSharedPreferences().edit().putInt(key, value).commit();
    }
}

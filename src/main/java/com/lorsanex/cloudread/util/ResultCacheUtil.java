package com.lorsanex.cloudread.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsanex.cloudread.application.AppApplication;

/**
 * data cache system.
 */
public class ResultCacheUtil {
    private static final String TAG = "ResultCacheUtil";

    public static final String WEATHER = "json_weather";

    private static final String RESULT_CACHE = "result_cache";

    private static SharedPreferences mSp;

    private static SharedPreferences.Editor mEditor;

    private static Context mContext;

    /**
     * Opens the "result_cache" prefs through the application context. One shared editor is reused
     * for every write.
     */
    private static void init() {
        mContext = AppApplication.getAppContext();
        if (mSp == null) {
            mSp = mContext.getSharedPreferences(RESULT_CACHE, Context.MODE_PRIVATE);
            mEditor = mSp.edit();
        }
    }

    /**
     * cache data
     * 
     * @param key
     *            cache key.
     * @param value
     *            cache value.
     * @return true,cache string is successful,or the others is false.
     */
    public static boolean setString(String key, String value) {
        if (mEditor == null) {
            init();
        }

        // An empty value, or one equal to the cached value, is not written and returns false. So
        // an empty string cannot clear a key. commit writes synchronously.
        if (!TextUtils.isEmpty(value) && !value.equals(getString(key))) {
            mEditor.putString(key, value);
            mEditor.commit();
            return true;
        } else {
            LogUtils.d(TAG, "value is empty or value has exist.");
            return false;
        }
    }

    /**
     * get cache data.
     * 
     * @param key
     *            cache key.
     * @return cache value or "".
     */
    public static String getString(String key) {
        if (mSp == null) {
            init();
        }
        // Returns "" when the key is missing.
        return mSp.getString(key, "");
    }
}

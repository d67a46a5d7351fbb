package com.lorsanex.cloudread.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsanex.cloudread.application.AppApplication;

/**
 * Shows toasts through the application context, so callers need no activity. Calls from a
 * background thread are passed to the main thread. A new toast replaces the one still showing;
 * an empty text shows nothing.
 */
public class ToastUtil {

    private static Toast sToast;

    private static Handler sMainHandler;

    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        showToast(AppApplication.getAppContext().getString(resId), duration);
    }

    public static void showToast(final String text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text, duration);
        } else {
            synchronized (ToastUtil.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
        }
    }

    private static void show(String text, int duration) {
        Context context = AppApplication.getAppContext();
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, duration);
        sToast.show();
    }
}

package com.lorsanex.cloudread.util;

import android.content.Context;

/**
 * Screen size, as DisplayUtil reports it.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return DisplayUtil.getScreenWidth(context);
    }
}

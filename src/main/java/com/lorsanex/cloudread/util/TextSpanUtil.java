package com.lorsanex.cloudread.util;

import android.content.Context;
import android.text.SpannableString;

/**
 * Text with its emoticon codes shown as images of the given text size.
 */
public class TextSpanUtil {

    public static SpannableString toSpannable(Context context, String text, float size) {
        return StringUtil.getComplexPicStr2(context, text, size);
    }
}

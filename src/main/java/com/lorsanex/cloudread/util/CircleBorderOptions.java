package com.lorsanex.cloudread.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for avatars: a round (or rounded) image with a border of the given
 * colour and width, drawn by ImageUtils.convertImgRound.
 */
public class CircleBorderOptions implements Transformation {

    private final int mBorderColor;

    private final int mBorderWidth;

    private final boolean mIsCircle;

    public CircleBorderOptions(int borderColor, int borderWidth, boolean isCircle) {
        mBorderColor = borderColor;
        mBorderWidth = borderWidth;
        mIsCircle = isCircle;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = ImageUtils.convertImgRound(source, mBorderColor, mBorderWidth, mIsCircle);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "circleBorder(" + mBorderColor + "," + mBorderWidth + "," + mIsCircle + ")";
    }
}

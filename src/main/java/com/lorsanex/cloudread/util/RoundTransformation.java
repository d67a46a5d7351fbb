/*
 * Picasso transformation that hands each bitmap to ImageUtils.convertImgRound with a stroke
 * colour, a stroke width and a circle flag.
 */
package com.lorsanex.cloudread.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class RoundTransformation implements Transformation {

    private int mStrokeColor;

    private int mStrokeWidth;
    
    private boolean mIsCircle;

    public RoundTransformation(int strokeColor, int width, boolean isCircle) {
        mStrokeColor = strokeColor;
        mStrokeWidth = width;
        mIsCircle = isCircle;
    }

    @Override
    public String key() {
        // The key holds all three settings, so cached results made with different settings stay
        // apart.
        return "round(" + mStrokeColor + "," + mStrokeWidth + "," + mIsCircle + ")";
    }
    
    /**
     * Returns a new round bitmap that is transformed from the original.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap circledImage = ImageUtils.convertImgRound(source, mStrokeColor, mStrokeWidth, mIsCircle);
        // The source is recycled after conversion and must not be used again.
        source.recycle();
        return circledImage;
    }

}

/*
 * Source for a marker icon: getBitmapDescriptor renders the given View when one was supplied,
 * otherwise it uses the drawable resource ID.
 */
package com.lorsanex.cloudread.model.mapnews;

import android.view.View;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;

public class MarkerView {
    private View mIconView;

    private int mResID;

    public MarkerView(int resID) {
        mResID = resID;
    }

    public MarkerView(View iconView) {
        mIconView = iconView;
    }

    /**
     * Each constructor sets only one field, so the null check picks the source.
     */
    public BitmapDescriptor getBitmapDescriptor() {
        return mIconView == null ? BitmapDescriptorFactory.fromResource(mResID)
                : BitmapDescriptorFactory.fromView(mIconView);
    }
}

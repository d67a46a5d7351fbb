/*
 * Value object for one map marker: coordinates plus icon resource, index, address and flag fields,
 * with predefined points for Beijing and its districts. Equality uses only the two coordinates,
 * and that equality drives the lookups in MarkerWithMarkerData.
 */
package com.lorsanex.cloudread.model.mapnews;

import com.amap.api.maps2d.model.LatLng;
import com.lorsanex.cloudread.R;

public final class MarkerData{
	
	public static final MarkerData BEIJING = new MarkerData(116.46, 39.92);
	
	public static final MarkerData BJ_FANGSHAN = new MarkerData(115.98, 39.72);
	public static final MarkerData BJ_PINGGU = new MarkerData(117.10, 40.13);
	public static final MarkerData BJ_SHUNYI = new MarkerData(116.65, 40.13);
	public static final MarkerData BJ_HUAIROU = new MarkerData(116.62, 40.32);
	public static final MarkerData BJ_TONGXIAN = new MarkerData(116.67, 39.92);
	public static final MarkerData BJ_DAXING = new MarkerData(116.33, 39.73);
	public static final MarkerData BJ_MIYUN = new MarkerData(116.85, 40.37);
	public static final MarkerData BJ_CANGPING = new MarkerData(116.20, 40.22);
	public static final MarkerData BJ_YANQING = new MarkerData(115.97, 40.47);
	
	public int mMarkerIconResID = R.drawable.location_marker_normal;
	
	/** 纬度 */
	public double mLatitudinal;

	/** 经度 */
	public double mLongitude;

	/** 数据的ID */
	public int mIndex;

	/** 地址信息 */
	public String mAddress;

	public int mFlag;
    
    /**
     * Takes longitude first, the opposite of LatLng, which getLatLng builds latitude first.
     */
    public MarkerData(final double longitude, final double latitudinal) {
        mLatitudinal = latitudinal;
        mLongitude = longitude;
    }

    /**
     * Compares latitude and longitude exactly as doubles and ignores every other field, so two
     * entries at the same point are equal and indexOf finds the earlier one.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof MarkerData) {
            final MarkerData other = (MarkerData) obj;
            if(other.mLatitudinal == mLatitudinal 
            		&& other.mLongitude == mLongitude){
            	return true;
            }
        }
        return false;
    }

    public LatLng getLatLng() {
        return new LatLng(this.mLatitudinal, this.mLongitude);
    }
}

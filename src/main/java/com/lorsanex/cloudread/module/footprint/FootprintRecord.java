package com.lorsanex.cloudread.module.footprint;

import java.io.Serializable;

/**
 * Serializable record of one footprint. An instance with mIsBadData set is used as the list's
 * spacer row.
 */
public class FootprintRecord implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the server id, or the spacer height in pixels as a decimal string when mIsBadData is
	 * true.
	 */
	private String mID;
	private String mPOIName;
	private String mSignContent;
	/**
	 * Passed straight to new Date, so it is milliseconds since the epoch.
	 */
	private long mSignTime;
	private double mLongitude;
	private double mLatitude;
	/**
	 * True only for the spacer record, which FootprintAdapter draws as its BAD view type.
	 */
	private boolean mIsBadData = false;

	/**
	 * @return the mPOIName
	 */
	public String getmPOIName() {
		return mPOIName;
	}

	/**
	 * @param mPOIName the mPOIName to set
	 */
	public void setmPOIName(String mPOIName) {
		this.mPOIName = mPOIName;
	}

	/**
	 * @return the mSignContent
	 */
	public String getmSignContent() {
		return mSignContent;
	}

	/**
	 * @param mSignContent the mSignContent to set
	 */
	public void setmSignContent(String mSignContent) {
		this.mSignContent = mSignContent;
	}

	/**
	 * @return the mSignTime
	 */
	public long getmSignTime() {
		return mSignTime;
	}

	/**
	 * @param mSignTime the mSignTime to set
	 */
	public void setmSignTime(long mSignTime) {
		this.mSignTime = mSignTime;
	}

	/**
	 * @return the mLongitude
	 */
	public double getmLongitude() {
		return mLongitude;
	}

	/**
	 * @param mLongitude the mLongitude to set
	 */
	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	/**
	 * @return the mLatitude
	 */
	public double getmLatitude() {
		return mLatitude;
	}

	/**
	 * @param mLatitude the mLatitude to set
	 */
	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	/**
	 * @return the mID
	 */
	public String getmID() {
		return mID;
	}

	/**
	 * @param mID the mID to set
	 */
	public void setmID(String mID) {
		this.mID = mID;
	}

	/**
	 * @return the mIsBadData
	 */
	public boolean ismIsBadData() {
		return mIsBadData;
	}

	/**
	 * @param mIsBadData the mIsBadData to set
	 */
	public void setmIsBadData(boolean mIsBadData) {
		this.mIsBadData = mIsBadData;
	}
}

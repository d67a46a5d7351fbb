/*
 * Names the action strings for image, download, upload, tab, finish and logout events, plus three
 * int codes for the stages of adding a Wi-Fi network.
 */
package com.lorsanex.cloudread.constant;

public class AppAction {
	/**
	 * Unlike the other actions, this one does not share the app's action prefix, so it cannot be
	 * matched by that prefix.
	 */
	public static final String IMAGES = "com.universalimageloader.IMAGES"; 
	public static final String DOWNLOAD_START = "com.lorsanex.cloudread.action.download.start";
	public static final String DOWNLOAD_PROGRESS = "com.lorsanex.cloudread.action.download.progress";
	public static final String DOWNLOAD_COMPLETE = "com.lorsanex.cloudread.action.download.complete";
	public static final String DOWNLOAD_PAUSE = "com.lorsanex.cloudread.action.download.pause";
	public static final String DOWNLOAD_FAIL = "com.lorsanex.cloudread.action.download.fail";
	/**
	 * A password error has its own action, separate from the general download failure.
	 */
	public static final String DOWNLOAD_PWD_ERROR = "com.lorsanex.cloudread.action.download.pwderror";
	public static final String UPLOAD_START = "com.lorsanex.cloudread.action.upload.start";
	public static final String UPLOAD_PROGRESS = "com.lorsanex.cloudread.action.upload.progress";
	public static final String UPLOAD_COMPLETE = "com.lorsanex.cloudread.action.upload.complete";
	public static final String UPLOAD_FAIL = "com.lorsanex.cloudread.action.upload.fail";
	
	/**
	 * These Wi-Fi states are ints, not action strings; 5, 6 and 7 are distinct, so a comparison
	 * against one never matches another.
	 */
	public static final int WIFI_ADDING_NETWORK = 5;
	public static final int WIFI_ADDED_NETWORK = 6;
	public static final int NO_WIFI_ADDED_NETWORK = 7;

	//tab activity.
	public static final String CHANGE_TAB = "com.lorsanex.cloudread.action.CHANGE_TAB";
	//finish activity.
	public static final String FINISH = "com.lorsanex.cloudread.action.FINISH";
	
	//logged out
	public static final String LOGGED_OUT = "com.lorsanex.cloudread.action.LOGGED_OUT";
}

/*
 * Stores the signed-in user's details as keyed values through SharedPreferencesUtil. Reads fall
 * back to false, an empty string or 0 when nothing is stored, and saves return
 * SharedPreferencesUtil's result unchanged.
 */
package com.lorsanex.cloudread.util;

import android.text.TextUtils;

/**
 * 用户工具类
 *
 */
public class UserUtil {
	public static final String KEY_LOGIN = "loginFlag";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_USER_NAME = "userName";
	public static final String KEY_USER_NICK = "nickName";
	public static final String KEY_USER_ICON = "userIcon";
	
	/**
	 * This is only a prefix; the stored key appends the current user id.
	 */
	public static final String KEY_FOLLOW_TIME = "myAttentionNew_LastRequestTime";
	
	public static boolean isLogged() {
		boolean logined = SharedPreferencesUtil.readBoolean(KEY_LOGIN, false);
		return logined;
	}
	
	public static String getUserId() {
		String userId = SharedPreferencesUtil.readString(KEY_USER_ID, "");
		return userId;
	}
	
	public static boolean saveUserId(String userID) {
		return SharedPreferencesUtil.saveString(KEY_USER_ID, userID);
	}
	
	public static String getUserName() {
		String userName = SharedPreferencesUtil.readString(KEY_USER_NAME, "");
		return userName;
	}
	
	public static boolean saveUserName(String userName) {
		return SharedPreferencesUtil.saveString(KEY_USER_NAME, userName);
	}
	
	public static String getNickName() {
		String userNick = SharedPreferencesUtil.readString(KEY_USER_NICK, "");
		return userNick;
	}
	
	public static boolean saveNickName(String nickName) {
		return SharedPreferencesUtil.saveString(KEY_USER_NICK, nickName);
	}
	
	public static long getLastFollowTime() {
		String id = getUserId();
		// For user id "42", the key becomes "myAttentionNew_LastRequestTime42". No stored value
		// gives 0, and a non-numeric value throws NumberFormatException.
		String time = SharedPreferencesUtil.readString(KEY_FOLLOW_TIME+id, "");
		return TextUtils.isEmpty(time)? 0: Long.parseLong(time);
	}
	
	public static boolean saveUserIcon(String userIcon) {
		return SharedPreferencesUtil.saveString(KEY_USER_ICON, userIcon);
	}
	
	public static String getUserIcon() {
		String userIcon = SharedPreferencesUtil.readString(KEY_USER_ICON, "");
		return userIcon;
	}
}

/*
 * Column names of the _private_letter table, each holding a host id, user id, user name, nickname
 * or avatar. BaseColumns adds _ID and _COUNT.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

public class PrivateLetterColumn implements BaseColumns {

	// 接受者id
	public static final String HOST_ID = "HOST_ID";
	// 发送者id
	public static final String USER_ID = "USER_ID";
	// 用户名
	public static final String USER_NAME = "USER_NAME";
	// 用户昵称
	public static final String NICK_NAME = "NICK_NAME";
	// 头像
	public static final String AVATAR = "AVATAR";

}

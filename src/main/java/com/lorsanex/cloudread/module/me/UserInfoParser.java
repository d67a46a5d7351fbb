/*
 * Builds a UserInfo from a reply whose code and message are required, and whose content string,
 * when present, is parsed again as a JSON object.
 */
package com.lorsanex.cloudread.module.me;

import android.text.TextUtils;

import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONObject;

public class UserInfoParser extends AbsJsonParser<UserInfo> {

	@Override
	public UserInfo parser(JSONObject jsonObj) throws Exception {
		UserInfo userInfo = new UserInfo();
		// getString throws if code or message is missing, so the whole parse fails.
		String code = jsonObj.getString("code");
		String message = jsonObj.getString("message");
		// optString returns an empty string when content is absent; then only code and message are
		// set, and every other field keeps its UserInfo default.
		String content = jsonObj.optString("content");
		if (!TextUtils.isEmpty(content)) {
			// Reparsing works whether content arrives as a JSON string or as a nested object,
			// because optString turns an object into its text form.
			JSONObject contentObj = new JSONObject(content);
			userInfo.setBgImg(contentObj.optString("bgImg"));
			userInfo.setTypeCode(contentObj.optString("typecode"));
			userInfo.setSignature(contentObj.optString("abstract"));
			userInfo.setOperPic(contentObj.optString("operPic"));
			userInfo.setNickName(contentObj.optString("userNick"));
			userInfo.setUserName(contentObj.optString("userName"));
			// There is no fallback here: a missing userPoints key stores an empty string over the
			// "0" default.
			userInfo.setUserPoints(contentObj.optString("userPoints"));
			userInfo.setFriend(Boolean.parseBoolean(contentObj.optString("isFriend")));
			userInfo.setPerFriendGroup(contentObj.optString("perFriendGroup"));
			userInfo.setAllFriendGroups(contentObj.optString("allFriendGroups"));
			
			String friendCount = contentObj.optString("friendCount");
			String userfollowCount = contentObj.optString("userfollowCount");
			String followUserCount = contentObj.optString("followUserCount");
			String unreadMsgCount = contentObj.optString("unreadMsgCount");
			// Empty counts fall back to "0", so none of the three count fields is left empty.
			if (TextUtils.isEmpty(friendCount)) {
				userInfo.setFriendCount("0");
			} else {
				userInfo.setFriendCount(friendCount);
			}
			if (TextUtils.isEmpty(userfollowCount)) {
				userInfo.setUserfollowCount("0");
			} else {
				userInfo.setUserfollowCount(userfollowCount);
			}
			if (TextUtils.isEmpty(followUserCount)) {
				userInfo.setFollowUserCount("0");
			} else {
				userInfo.setFollowUserCount(followUserCount);
			}
			// Integer.valueOf throws on non-numeric text and fails the parse; "3" gives hasMsg
			// true, and "0" gives false.
			if (!TextUtils.isEmpty(unreadMsgCount) && Integer.valueOf(unreadMsgCount) > 0) {
				userInfo.setHasMsg(true);
			} else {
				userInfo.setHasMsg(false);
			}
		}
		userInfo.setCode(code);
		userInfo.setMessage(message);
		return userInfo;
	}

}

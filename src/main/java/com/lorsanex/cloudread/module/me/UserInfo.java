/*
 * Profile data filled by UserInfoParser and read by ProfilesFragment. Counts and points are kept
 * as strings starting at "0", and most text fields start empty. code, message, typeCode and
 * allFriendGroups start as null. The parser overwrites every content field it reads, so the
 * defaults survive only when the reply has no content.
 */
package com.lorsanex.cloudread.module.me;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

public class UserInfo implements BaseType,Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Top-level response code and message; these are set even when the reply has no content.
	 */
	private String code;
	private String message;
	private String userId = "";
	private String userName = "";
	private String nickName = "";
	private String bgImg = "";
	private String signature = "";
	/**
	 * Stays null unless content was present, unlike the text fields that start empty.
	 */
	private String typeCode;
	/**
	 * The three count strings start at "0", and the parser puts "0" back whenever the reply gives
	 * an empty value.
	 */
	private String followUserCount = "0";
	private String userfollowCount = "0";
	private String friendCount = "0";
	private String operPic = "";
	private String perFriendGroup = "";
	private String allFriendGroups;
	/**
	 * Parsed from the string "true" in any letter case; any other value gives false.
	 */
	private boolean isFriend = false;
	/**
	 * True only when unreadMsgCount parses to a number above zero.
	 */
	private boolean hasMsg = false;
	/**
	 * Shown as the points label; the parser stores whatever string arrives, including an empty
	 * one.
	 */
	private String userPoints = "0";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getFollowUserCount() {
		return followUserCount;
	}

	public void setFollowUserCount(String followUserCount) {
		this.followUserCount = followUserCount;
	}

	public String getUserfollowCount() {
		return userfollowCount;
	}

	public void setUserfollowCount(String userfollowCount) {
		this.userfollowCount = userfollowCount;
	}

	public String getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(String friendCount) {
		this.friendCount = friendCount;
	}

	public String getOperPic() {
		return operPic;
	}

	public void setOperPic(String operPic) {
		this.operPic = operPic;
	}

	public String getPerFriendGroup() {
		return perFriendGroup;
	}

	public void setPerFriendGroup(String perFriendGroup) {
		this.perFriendGroup = perFriendGroup;
	}

	public String getAllFriendGroups() {
		return allFriendGroups;
	}

	public void setAllFriendGroups(String allFriendGroups) {
		this.allFriendGroups = allFriendGroups;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean isHasMsg() {
		return hasMsg;
	}

	public void setHasMsg(boolean hasMsg) {
		this.hasMsg = hasMsg;
	}

	public String getUserPoints() {
		return userPoints;
	}

	public void setUserPoints(String userPoints) {
		this.userPoints = userPoints;
	}
}

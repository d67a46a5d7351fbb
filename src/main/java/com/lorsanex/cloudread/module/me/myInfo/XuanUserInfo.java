package com.lorsanex.cloudread.module.me.myInfo;

import com.lorsanex.cloudread.model.BaseType;

import java.util.Map;

/**
 * Profile of a user as returned by getUserInfo / getFriendInfo. privacyMap maps a privacy
 * item name to true when it is open.
 */
public class XuanUserInfo implements BaseType {

	private String code;
	private String message;
	private String userType;
	private String userId;
	private String userName;
	private String nickName;
	private String signature;
	private String pic50;
	private String pic100;
	private String pic120;
	private String sex;
	private String birthday;
	private String email;
	private String qq;
	private String industryCode;
	private String location1Code;
	private String location2Code;
	private Map<String, Boolean> privacyMap;
	private String groupName;
	private String friendsCount;
	private String bgImg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setPic50(String pic50) {
		this.pic50 = pic50;
	}

	public void setPic100(String pic100) {
		this.pic100 = pic100;
	}

	public void setPic120(String pic120) {
		this.pic120 = pic120;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}

	public void setLocation1Code(String location1Code) {
		this.location1Code = location1Code;
	}

	public void setLocation2Code(String location2Code) {
		this.location2Code = location2Code;
	}

	public void setPrivacyMap(Map<String, Boolean> privacyMap) {
		this.privacyMap = privacyMap;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setFriendsCount(String friendsCount) {
		this.friendsCount = friendsCount;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getMessage() {
		return message;
	}

	public String getUserName() {
		return userName;
	}

	public String getSignature() {
		return signature;
	}

	public String getPic100() {
		return pic100;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}
}

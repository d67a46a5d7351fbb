package com.lorsanex.cloudread.module.login.sundries;

import com.lorsanex.cloudread.model.BaseType;

/**
 * Reply of the login request: the account data saved after a login.
 */
public class LoginMessage implements BaseType {

	private String code;
	private String message;
	private String newsChannels;
	private String feedChannels;
	private String email;
	private String userName;
	private String nickName;
	private String userId;
	private String operPic;
	private String jsid;
	private String gsid;
	private String userType;
	private String token;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNewsChannels(String newsChannels) {
		this.newsChannels = newsChannels;
	}

	public void setFeedChannels(String feedChannels) {
		this.feedChannels = feedChannels;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOperPic(String operPic) {
		this.operPic = operPic;
	}

	public void setJsid(String jsid) {
		this.jsid = jsid;
	}

	public void setGsid(String gsid) {
		this.gsid = gsid;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getNewsChannels() {
		return newsChannels;
	}

	public String getFeedChannels() {
		return feedChannels;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserId() {
		return userId;
	}

	public String getOperPic() {
		return operPic;
	}

	public String getGsid() {
		return gsid;
	}

	public String getUserType() {
		return userType;
	}

	public String getToken() {
		return token;
	}
}

/*
 * Holds the fields shared by interactive items: id, title, content and picture, the posting user's
 * name, nickname and image, status, share link, creation time, user count, and start and end
 * times. Debate extends it with its own fields. Every value is a string, so counts and times
 * arrive and stay as text.
 */
package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Fields shared by the interactive items (vote, survey, debate and the carousel item).
 * Serializable because votes and debates travel as Intent extras.
 */
public class BaseInteractive implements BaseType, Serializable {

	/**
	 * Subclasses such as Debate declare their own serial version; the fields declared here are
	 * written as part of any subclass that is serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String picUrl;
	private String userName;
	private String userNickName;
	private String userImgUrl;
	private String status;
	private String shareUrl;
	private String createTime;
	/**
	 * Text, so parse it before comparing or adding: compared as strings "10" sorts before "9".
	 */
	private String userCount;
	private String startTime;
	/**
	 * startTime and endTime are kept exactly as set, with no parsing into dates.
	 */
	private String endTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserCount() {
		return userCount;
	}

	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}

/*
 * Holds one comment as plain fields set by a parser and read back through getters. The class is
 * Serializable, so a comment can be written and restored with standard Java serialization, and
 * serialVersionUID decides which stored forms are accepted. Every field except upAmount is a
 * String, so text values reach callers unparsed.
 */
package com.lorsanex.cloudread.common.comments;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * One comment. commentTime is epoch ms text.
 */
public class NewsCommentDetail implements BaseType, Serializable {
	/**
	 * Fixed at 1; changing it makes objects serialized under the old value fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String commentId;
	private String nickName;
	/**
	 * A String, not a long, so a caller that formats it as a date parses it first and has to
	 * handle null or non-numeric text.
	 */
	private String commentTime;
	private String sourceName;
	private String videoUrl;
	private String newsId;
	private String userImgUrl;
	private String ipInfo;
	/**
	 * An int, so it reads 0 when the setter was never called, not null.
	 */
	private int upAmount;
	private String content;
	private String userId;
	private String userName;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	public String getIpInfo() {
		return ipInfo;
	}

	public void setIpInfo(String ipInfo) {
		this.ipInfo = ipInfo;
	}

	public int getUpAmount() {
		return upAmount;
	}

	public void setUpAmount(int upAmount) {
		this.upAmount = upAmount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
}

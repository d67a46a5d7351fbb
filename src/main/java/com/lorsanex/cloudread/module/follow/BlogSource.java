/*
 * Holds the original post behind a forwarded microblog item: its author's user and nick names, its
 * creation time and title, and its picture in three sizes; FollowInfo keeps one as its blogSource.
 */
package com.lorsanex.cloudread.module.follow;

import java.io.Serializable;

/**
 * The original post of a forwarded microblog item.
 */
public class BlogSource implements Serializable {

	/**
	 * A fixed serial version lets a BlogSource, serialized inside a FollowInfo extra, read back as
	 * long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String createTime;
	private String middlePicUrl;
	private String nickName;
	/**
	 * The spelling orginal is part of the field and accessor names, so renaming it changes the
	 * serialized form.
	 */
	private String orginalPicUrl;
	private String smallPicUrl;
	private String userName;
	private String title;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setMiddlePicUrl(String middlePicUrl) {
		this.middlePicUrl = middlePicUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOrginalPicUrl() {
		return orginalPicUrl;
	}

	public void setOrginalPicUrl(String orginalPicUrl) {
		this.orginalPicUrl = orginalPicUrl;
	}

	public String getSmallPicUrl() {
		return smallPicUrl;
	}

	public void setSmallPicUrl(String smallPicUrl) {
		this.smallPicUrl = smallPicUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

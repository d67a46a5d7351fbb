/*
 * Holds the reply to a comment submission in String fields set by a parser; callers read the
 * result through getCode and getDescription.
 */
package com.lorsanex.cloudread.common.comments;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Reply to a submitted comment: code ("200" ok, "302" login), description, and the poster.
 */
public class NewsCommentSubmitMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A String, so tests against the reply codes use equals("200") or equals("302"), not ==.
	 */
	private String code;
	private String description;
	private String nickname;
	private String userId;
	private String userName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

/*
 * Records the like state of one news item for one user, pairing the reply code and like flag with
 * the count, news id and user id it applies to.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * 点赞 state of one news item: reply code, like flag, count; newsId and userId for _upsinfo.
 */
public class UpsComment implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String newsId;
	/**
	 * A primitive boolean, so an item starts as not liked until setLike(true).
	 */
	private boolean like;
	private String count;	// 赞的数值
	private String userId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

/*
 * Serializable bean for one saved item: content type, origin, title, collect date, collect id and
 * URL. Each field has a plain getter and setter pair with no validation or conversion, so any
 * field may stay null if it is never set.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * 关注收藏 item (CollectFollowParser).
 */
public class CollectFollowInfo implements BaseType, Serializable {
	/**
	 * A fixed id keeps saved instances loadable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String contentType;
	private String origin;
	private String title;
	private String collectDate;	// 收藏时间
	private String collectId;	// 收藏id
	private String url;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCollectDate() {
		return collectDate;
	}

	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

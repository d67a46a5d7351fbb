/*
 * Holds the reply to an up-vote: a String code and description plus the count, all filled by
 * setters.
 */
package com.lorsanex.cloudread.common.comments;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Reply to a comment up-vote; contentCount is the new count.
 */
public class NewsCommentUp implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String description;
	/**
	 * An int, so it reads 0 when the reply carried no count and the setter was never called.
	 */
	private int contentCount;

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

	public int getContentCount() {
		return contentCount;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}
}

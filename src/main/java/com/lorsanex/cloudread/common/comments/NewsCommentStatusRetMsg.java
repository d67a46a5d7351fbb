/*
 * Carries a news item's comment state in four String fields set by a parser; because every field
 * is text, counts arrive unparsed.
 */
package com.lorsanex.cloudread.common.comments;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Comment status of a news item.
 */
public class NewsCommentStatusRetMsg implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String commentFlag;
	/**
	 * Text, so a caller needing the number parses it first.
	 */
	private String commAmount;
	private String code;
	private String message;

	public void setCommentFlag(String commentFlag) {
		this.commentFlag = commentFlag;
	}

	public void setCommAmount(String commAmount) {
		this.commAmount = commAmount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

/*
 * Carries a generic reply of four strings, all null until set; code and content can be read back,
 * while message and current time are only stored.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Plain reply: code, content, message, currenttime.
 */
public class NewMsg implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text, so a numeric code must be compared as a string.
	 */
	private String code;
	private String content;
	private String message;
	private String currentTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
}

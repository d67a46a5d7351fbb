/*
 * Holds the plain fields of a server reply as strings: a code, a message, a content body and the
 * current time, each null until its setter runs.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;

/**
 * Plain server reply: code (or success), message, content, currenttime.
 */
public class ReturnMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String content;
	/**
	 * Kept as the string it was set to; nothing here parses it.
	 */
	private String currentTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
}

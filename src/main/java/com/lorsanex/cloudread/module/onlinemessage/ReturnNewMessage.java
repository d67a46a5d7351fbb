/*
 * Plain result of a guestbook action, with a getter and setter for each field. Because it is
 * Serializable, it can be put into an Intent or Bundle extra.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * Reply to a message action: code (200 ok) and message.
 */
public class ReturnNewMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

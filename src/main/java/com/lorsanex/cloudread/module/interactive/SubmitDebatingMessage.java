package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.model.BaseType;

/**
 * Reply of the publish-debate request; code "0" means success.
 */
public class SubmitDebatingMessage implements BaseType {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

package com.lorsanex.cloudread.module.album;

/**
 * Generic reply {code, content, message} of the album requests.
 */
public class BaseResponse {

	private int mCode;
	private String mContent;
	private String mMessage;

	public void setmCode(int mCode) {
		this.mCode = mCode;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}
}

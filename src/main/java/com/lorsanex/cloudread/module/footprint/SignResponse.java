/*
 * Holds the integer code and message of a reply; the accessors keep the fields' m prefix, as
 * getmCode and getmMessage.
 */
package com.lorsanex.cloudread.module.footprint;

/**
 * Reply of the sign and delete-footprint requests.
 */
public class SignResponse {

	private int mCode;
	private String mMessage;

	public int getmCode() {
		return mCode;
	}

	public void setmCode(int mCode) {
		this.mCode = mCode;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}
}

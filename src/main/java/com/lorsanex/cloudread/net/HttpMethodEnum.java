/*
 * Request kinds whose numbers BaseRequestTask switches on: 0 post, 1 get, 2 multipart upload.
 */
package com.lorsanex.cloudread.net;

/**
 * 提交http请求的方式
 */
public enum HttpMethodEnum {
	/**
	 * POST
	 */
	POST(0),
	/**
	 * GET
	 */
	GET(1),
	/**
	 * 上传
	 */
	UPLOAD(2);

	public int mValue;

	private HttpMethodEnum(int value) {
		mValue = value;
	}

	public int value() {
		return mValue;
	}
}

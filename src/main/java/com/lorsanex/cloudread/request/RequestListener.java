/*
 * Callbacks for a RequestJob, fired when it starts, succeeds or fails.
 */
package com.lorsanex.cloudread.request;

public interface RequestListener {
	//请求开始
	void onStartRequest(RequestJob job);
	//请求成功
	void onSuccess(RequestJob job);
	//请求失败
	void onFail(RequestJob job);
}

/*
 * Gets either the parsed code and payload, or the failing exception.
 */
package com.lorsanex.cloudread.net;

/**
 * 网络请求回调接口
 */
public interface RequestCallback<T> {
	void onTaskSucceed(int code, T result);

	void onTaskErr(Exception e);
}

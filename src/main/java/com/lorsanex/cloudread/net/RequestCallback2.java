package com.lorsanex.cloudread.net;

/**
 * 网络请求回调接口<br>
 * 说明：token过期回调method
 */
public interface RequestCallback2<T> extends RequestCallback<T> {

	/**
	 * 用户登录信息过期回调
	 */
	void onTokenInvalid();
	
}

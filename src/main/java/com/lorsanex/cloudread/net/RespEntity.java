/*
 * Holds one parsed reply; mCode is -1 when the task had no parser.
 */
package com.lorsanex.cloudread.net;

/**
 * 服务器返回实体<br> 
 * mCode和mResp分别为服务器返回的状态码和数据实体<br>
 * mResp的数据类型由调用者自己设定
 */
class RespEntity<T> {

	public int mCode;
	public T mResp;
}

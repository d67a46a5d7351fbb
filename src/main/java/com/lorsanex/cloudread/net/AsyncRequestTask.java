/*
 * Lets subclasses supply the method and parameters through public gen* hooks, and adds the stored
 * login token to the string parameters before each send.
 */
package com.lorsanex.cloudread.net;

import android.text.TextUtils;

import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络超类<br>
 * 子类继承此类之后，需实现http method及请求参数;<br>
 * 
 * 发起请求，通过{@link #execute()}方法发起，参数在构造方法中传入；<br>
 * 
 * 请求回调，通过设置{@link #setCallback(RequestCallback)}，<br>
 * 在{@link RequestCallback#onTaskSucceed(int, Object)}和{@link RequestCallback#onTaskErr(Exception)},<br>
 * 分别处理请求的成功和失败；<br>
 * 
 * 支持http get、http post、http upload三种方式；
 */
public abstract class AsyncRequestTask<T> extends BaseRequestTask<T> {

	public AsyncRequestTask(String url, AbsJsonParser<T> parser) {
		super(url, parser);
	}

	// 请求方式，由子类提供
	public abstract HttpMethodEnum methodEnum();

	// string类型的参数
	public abstract List<NameValuePair> genStringPairs();

	// 文件key、value参数列表
	public abstract List<NameValuePair> genFilePairs();

	@Override
	protected final HttpMethodEnum method() {
		return methodEnum();
	}

	/**
	 * Runs once per attempt from doInBackground, so the token is read again on every retry. With a
	 * stored token, a "tk" pair is added, and a list is created if the subclass returned null.
	 * Without one, the subclass's list, even null, passes through unchanged.
	 */
	@Override
	protected final List<NameValuePair> stringPairs() {
		List<NameValuePair> pairs = genStringPairs();
		String token = SharedPreferencesUtil.readString("token", "");
		if(!TextUtils.isEmpty(token)) {
			if(pairs == null) {
				pairs = new ArrayList<NameValuePair>();
			}
			pairs.add(new BasicNameValuePair("tk", token));
		}
		return pairs;
	}

	@Override
	protected final List<NameValuePair> filePairs() {
		return genFilePairs();
	}
}

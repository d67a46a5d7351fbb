package com.lorsanex.cloudread.common.share;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.BaseResponse;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.parser.JsonParser;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends share text to a microblog; the outcome is shown as a toast. The app's own microblog is
 * posted to like SendWeiboActivity does. Sina and Tencent Weibo need their SDKs, which the app does
 * not include, so those shares are refused.
 */
public class WeiboShare {
	private static final String URL_CREATE_WEIBO = "http://api.example/cloudapi/mbfront/weibo/createWeiBo.xhtm";

	private WeiboShare() {
	}

	public static void shareToSinaWeibo(String content) {
		ToastUtil.showToast(R.string.share_failed);
	}

	public static void shareToTencentWeibo(String content) {
		ToastUtil.showToast(R.string.share_failed);
	}

	/** Must be called on the UI thread (it starts an AsyncTask). */
	public static void shareToXinhuaWeibo(final String content) {
		AsyncRequestTask<BaseResponse> task = new AsyncRequestTask<BaseResponse>(
				URL_CREATE_WEIBO, new JsonParser()) {

			@Override
			public HttpMethodEnum methodEnum() {
				return HttpMethodEnum.POST;
			}

			@Override
			public List<NameValuePair> genStringPairs() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("content", content));
				return pairs;
			}

			@Override
			public List<NameValuePair> genFilePairs() {
				return null;
			}
		};
		task.setCallback(new RequestCallback<BaseResponse>() {

			@Override
			public void onTaskSucceed(int code, BaseResponse result) {
				ToastUtil.showToast(code == 200 ? R.string.share_successed
						: R.string.share_failed);
			}

			@Override
			public void onTaskErr(Exception e) {
				ToastUtil.showToast(R.string.share_failed);
			}
		});
		task.execute();
	}
}

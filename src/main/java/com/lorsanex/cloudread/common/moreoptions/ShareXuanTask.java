/*
 * Posts one ShareInfo to the shareFriend endpoint as an upload request on a background thread and
 * shows a progress view while it runs. setUserId has to be called before execute, because
 * doInBackground reads mUserId. A result code of "200" counts as success: it sets XuanActivity's
 * static refresh flag and shows a toast. Any other outcome, including a swallowed exception, shows
 * the failure toast.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.content.Context;
import android.os.AsyncTask;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.discover.xuan.XuanActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareXuanTask extends
		AsyncTask<ShareInfo, Integer, ReturnMessage> {
	private Context mContext;
	/**
	 * Sent as toUserId. It stays empty unless setUserId runs first.
	 */
	private String mUserId = "";
	public ShareXuanTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CustomLoadView.getInstance(mContext).showProgress();
	}

	@Override
	protected ReturnMessage doInBackground(ShareInfo... params) {
		// Only the first ShareInfo passed to execute is sent.
		ShareInfo shareInfo = params[0];
		String url = "http://portal.example/cloudapi/mbfront/shareFriend.xhtm";
		QuareManager quareManager = AppApplication
				.getInstance().getQuareManager();
		List<NameValuePair> nameValuePairs = null;
		List<NameValuePair> images = null;
		ReturnMessage returnMessage = null;
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("contentId", shareInfo
					.getContentId()));
			nameValuePairs.add(new BasicNameValuePair("appType", shareInfo
					.getContentType()));
			nameValuePairs.add(new BasicNameValuePair("url", shareInfo
					.getShareUrl()));
			nameValuePairs.add(new BasicNameValuePair("toUserId", mUserId));
			images = new ArrayList<NameValuePair>();
			// Only content type 330 adds the title and attaches picPath as the file part mf; other
			// types send an empty image list.
			if(String.valueOf(330).equals(shareInfo.getContentType())){
				nameValuePairs.add(new BasicNameValuePair("title", shareInfo.getTitle()));
				images.add(new BasicNameValuePair("mf", shareInfo.getPicPath()));
			}	
			returnMessage = (ReturnMessage) quareManager.doUploadRequest(url,
					nameValuePairs, images, new ReturnMessageParser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnMessage;
	}

	@Override
	protected void onPostExecute(ReturnMessage result) {
		super.onPostExecute(result);
		CustomLoadView.getInstance(mContext).dismissProgress();
		if (result != null && "200".equals(result.getCode())) {
			// Static flag set only on success, for XuanActivity to read.
			XuanActivity.mNeedRefresh = true;
			ToastUtil.showToast(R.string.share_xuan_successed);
		} else {
			ToastUtil.showToast(R.string.share_xuan_failed);
		}
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}
}

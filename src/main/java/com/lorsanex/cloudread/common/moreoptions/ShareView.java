/*
 * Shows a row of share buttons for one ShareInfo and routes each tap to a share channel. setData
 * must run before taps do anything: it stores the info, makes a relative share URL absolute and
 * chooses the visible buttons from the content type. onClick then hands off to the system chooser,
 * a friend list, a news-share screen, the WX API, or a background task that posts to a server. It
 * then calls the close listener. Friend, Xuan and cloud-disk sharing need a logged-in user and
 * otherwise open a login screen.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.BitmapUtil;
import com.lorsanex.cloudread.util.LogUtils;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.UserUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareView extends LinearLayout implements View.OnClickListener{
	private static final String TAG = "ShareView";
	private TextView mBtXuan;
	private TextView mBtSina;
	private TextView mBtWeixin;
	private TextView mBtCircle;
	private TextView mBtClouddisk;
	private TextView mBtFriend;
	private TextView mBtYoudao;
	private TextView mBtMore;
	/**
	 * Set by setData. onClick ignores taps while it is null, and the share methods read this field
	 * directly rather than taking it as an argument.
	 */
	private ShareInfo mShareInfo;
	private Context mContext;
	/**
	 * Called after every tap, whether or not a share ran, so the owner can close this view's
	 * container.
	 */
	private MoreOptionsPop.OnCloseListener mOnCloseListener;

	public void setOnCloseListener(MoreOptionsPop.OnCloseListener onCloseListener) {
		this.mOnCloseListener = onCloseListener;
	}

	public ShareView(Context context) {
		super(context);
		initView(context);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		// Inflates share_view into this layout itself, so the findViewById calls below search its
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.share_view, this);
		mBtXuan = (TextView) findViewById(R.id.bt_xuan);
		mBtSina = (TextView) findViewById(R.id.bt_sina);
		mBtWeixin = (TextView) findViewById(R.id.bt_weixin);
		mBtCircle  = (TextView) findViewById(R.id.bt_circle);
		mBtClouddisk = (TextView) findViewById(R.id.bt_clouddisk);
		mBtFriend = (TextView) findViewById(R.id.bt_friend);
		mBtYoudao = (TextView) findViewById(R.id.bt_youdao);
		mBtMore = (TextView) findViewById(R.id.bt_more);
		
		mBtXuan.setOnClickListener(this);
		mBtSina.setOnClickListener(this);
		mBtWeixin.setOnClickListener(this);
		mBtClouddisk.setOnClickListener(this);
		mBtFriend.setOnClickListener(this);
		mBtCircle.setOnClickListener(this);
		mBtYoudao.setOnClickListener(this);
		mBtMore.setOnClickListener(this);
	}

	public void setData(ShareInfo shareInfo) {
		mShareInfo = shareInfo;
		// Only a non-empty URL without an http: or https: prefix gets the portal base prepended;
		// absolute URLs pass unchanged. The ShareInfo object is changed in place, not copied.
		if (mShareInfo != null
				&& !TextUtils.isEmpty(mShareInfo.getShareUrl())
				&& !mShareInfo.getShareUrl().startsWith("http:")
				&& !mShareInfo.getShareUrl().startsWith("https:")) {
			mShareInfo.setShareUrl("http://" + "portal.example/cloudnews"
					+ mShareInfo.getShareUrl());
		}
		setShareView(shareInfo.getContentType());
	}

	private void setShareView(String appType) {
		// Youdao and cloud disk start hidden on every call. No branch below shows Youdao, and only
		// type 230 shows cloud disk.
		mBtYoudao.setVisibility(GONE);
		mBtClouddisk.setVisibility(GONE);
		// Content types are compared as decimal strings; 170, 1001, 280 and 1002 hide the whole
		// view, so no channel is offered.
		if (String.valueOf(170).equals(appType)
				|| String.valueOf(1001).equals(appType)
				|| String.valueOf(280).equals(appType)
				|| String.valueOf(1002).equals(appType)){
			setVisibility(GONE);
		} else if (String.valueOf(120).equals(appType)) {
			// Type 120 limits sharing to Xuan and friend.
			shareOnlyXuan();
		} else if (String.valueOf(60).equals(appType)
				|| String.valueOf(1004).equals(appType)) {
			// Types 60 and 1004 get the external channels without Xuan and friend.
			shareNoXuan();
		} else {
			// Any other type, including null, shows all six main buttons.
			shareAll();
			if(String.valueOf(230).equals(appType)){
				mBtClouddisk.setVisibility(VISIBLE);
			}
		}
		
	}

	private void shareOnlyXuan() {
		// Each of these helpers makes the root visible again, since an earlier setData may have
		// hidden it. Youdao and cloud disk keep whatever setShareView gave them.
		setVisibility(VISIBLE);
		mBtXuan.setVisibility(VISIBLE);
		mBtFriend.setVisibility(VISIBLE);
		mBtSina.setVisibility(GONE);
		mBtWeixin.setVisibility(GONE);
		mBtCircle.setVisibility(GONE);
		mBtMore.setVisibility(GONE);
	}

	private void shareNoXuan() {
		setVisibility(VISIBLE);
		mBtXuan.setVisibility(GONE);
		mBtFriend.setVisibility(GONE);
		mBtSina.setVisibility(VISIBLE);
		mBtWeixin.setVisibility(VISIBLE);
		mBtCircle.setVisibility(VISIBLE);
		mBtMore.setVisibility(VISIBLE);
	}

	private void shareAll() {
		setVisibility(VISIBLE);
		mBtXuan.setVisibility(VISIBLE);
		mBtFriend.setVisibility(VISIBLE);
		mBtSina.setVisibility(VISIBLE);
		mBtWeixin.setVisibility(VISIBLE);
		mBtCircle.setVisibility(VISIBLE);
		mBtMore.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Taps before setData only log. The switch has no case for bt_youdao, so that button only
		// triggers the close listener.
		if (mShareInfo != null) {
			switch (v.getId()) {
			case R.id.bt_xuan:
				shareXuan();
				break;
			case R.id.bt_friend:
				shareFriend();
				break;
			case R.id.bt_sina:
				startShareNews(R.string.shareto_sinaweibo);
				break;
			case R.id.bt_weixin:
				shareToWeiXin(true);
				break;
			case R.id.bt_circle:
				shareToWeiXin(false);
				break;
			case R.id.bt_clouddisk:
				shareClouddisk();
				break;
			case R.id.bt_more:
				shareMsg();
				break;
			}
		} else {
			LogUtils.d(TAG, "shareInfo is empty");
		}
		// Runs after every tap, including ignored ones.
		if (mOnCloseListener != null) {
			mOnCloseListener.onClose();
		}
	}

	/**
	 * Opens the system chooser with the title as subject, and the summary plus the URL, joined by
	 * one space, as text. The image goes along as a file Uri typed image/jpg only when picPath
	 * names an existing regular file; otherwise the intent is text/plain. FLAG_ACTIVITY_NEW_TASK
	 * lets mContext start it even when it is not an Activity.
	 */
	public void shareMsg() {
		// 分享（image）
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String imgPath = mShareInfo.getPicPath();
		StringBuilder shareContent = new StringBuilder(mShareInfo.getSummary());
		// 分享（text）
		if (!TextUtils.isEmpty(mShareInfo.getShareUrl())) {
			shareContent.append(" ").append(mShareInfo.getShareUrl());
		}
		if (TextUtils.isEmpty(imgPath)) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File file = new File(imgPath);
			if (file != null && file.exists() && file.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(file);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} else {
				intent.setType("text/plain");
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, mShareInfo.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(intent, getResources().getString(R.string.shareto)));
	}

	/**
	 * Logged-in users get the friend list in share mode with the ShareInfo as an extra. Other
	 * users see a toast and the LoginActivityNew2 screen.
	 */
	private void shareFriend() {
		if(UserUtil.isLogged()){
			Intent friendIntent = new Intent(mContext, FriendFriendsListActivity.class);
			friendIntent.putExtra("share", true);
			friendIntent.putExtra("shareInfo", mShareInfo);
			mContext.startActivity(friendIntent);
		}else{
			ToastUtil.showToast(R.string.no_login);
			Intent intent = new Intent(mContext, LoginActivityNew2.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Requires login like shareFriend but opens LoginActivity instead. The upload itself runs in
	 * ClouddishTask, off the UI thread.
	 */
	private void shareClouddisk() {
		if(UserUtil.isLogged()){
			ClouddishTask clouddishTask = new ClouddishTask();
			clouddishTask.execute(mShareInfo);
		}else{
			ToastUtil.showToast(R.string.no_login);
			Intent intent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * toSession true sends to a chat session; false sends to the timeline.
	 */
	private void shareToWeiXin(boolean toSession) {// false朋友圈
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER",
				false);
		// When the app is not installed nothing is sent and only a toast appears.
		if(api.isWXAppInstalled()){
			api.registerApp("WX_APP_ID_PLACEHOLDER");
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mShareInfo.getShareUrl();
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mShareInfo.getTitle();
			msg.description = mShareInfo.getSummary();
			// decodeFile yields null for a missing or undecodable file, which selects the logo
			// branch below.
			Bitmap oriBitmap = BitmapFactory.decodeFile(mShareInfo.getPicPath());
			if (oriBitmap != null && !oriBitmap.isRecycled()) {
				if (toSession) {
					// The thumbnail keeps the aspect ratio with an area near 640*1024/256 = 2560
					// pixels. For 1000x1000, sqrt(655360) is 809.5, cast to 809, and 809/16 gives
					// 50, so the thumbnail is 50x50. For 800x400, sqrt(1310720) gives 1144, then
					// 71, and a height of 71*400/800 = 35. The 640L keeps the product in long
					// arithmetic.
					int largeIconWidth = (int) Math
							.sqrt((640L * 1024) * oriBitmap.getWidth()
									/ oriBitmap.getHeight()) / 16;
					int largeIconHeight = largeIconWidth * oriBitmap.getHeight()
							/ oriBitmap.getWidth();
					Bitmap largeIcon = ThumbnailUtils.extractThumbnail(oriBitmap,
							largeIconWidth, largeIconHeight);
					// Only session shares get a thumbnail cut from the picture; timeline shares
					// with a picture send no thumbData.
					msg.thumbData = BitmapUtil.bmpToByteArray(largeIcon, true);
				}
				// When a picture decodes, this image object replaces the webpage object as
				// mediaObject, so the share URL set above is not what gets sent.
				WXImageObject imgObj = new WXImageObject(oriBitmap);
				msg.mediaObject = imgObj;
			} else {
				// Without a picture the webpage object stays, with the app logo as its thumbnail.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo);
				msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
				thumb.recycle();
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = toSession ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}else{
			ToastUtil.showToast(R.string.share_no_weixin);
		}
	}

	/**
	 * shareName is a string resource id naming the target; ShareNewsActivity receives it together
	 * with the ShareInfo.
	 */
	private void startShareNews(int shareName) {
		Intent intent = new Intent(mContext,ShareNewsActivity.class);
		intent.putExtra("shareName", shareName);
		intent.putExtra("shareInfo", mShareInfo);
		mContext.startActivity(intent);
	}

	/**
	 * Runs ShareXuanTask without calling setUserId, so toUserId is sent as the task's default
	 * empty string.
	 */
	private void shareXuan() {
		if(UserUtil.isLogged()){
			ShareXuanTask xuanTask = new ShareXuanTask(mContext);
			xuanTask.execute(mShareInfo);
		}else{
			ToastUtil.showToast(R.string.no_login);
			Intent intent = new Intent(mContext, LoginActivityNew2.class);
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * 添加到网盘
	 *
	 */
	private class ClouddishTask extends AsyncTask<ShareInfo, Void, ReturnMessage>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress appears on the UI thread before the request and is dismissed in
			// onPostExecute on every outcome.
			CustomLoadView.getInstance(mContext).showProgress();
		}
		
		@Override
		protected ReturnMessage doInBackground(ShareInfo... params) {
			AppApplication appApplication = AppApplication.getInstance();
			QuareManager quareManager = appApplication.getQuareManager();
			String url = "http://storage.example/vdiskapi/vdisk/control/saveVdisk.do";
			List<NameValuePair> nameValuePairs = null;
			ReturnMessage returnMessage = null;
			try {
				nameValuePairs = new ArrayList<NameValuePair>();
				// Reads the outer mShareInfo rather than params. The request carries the content
				// id and interface set to 1.
				nameValuePairs.add(new BasicNameValuePair("id",mShareInfo.getContentId()));
				nameValuePairs.add(new BasicNameValuePair("interface","1"));
				returnMessage = (ReturnMessage) quareManager.doHttpRequest(url, nameValuePairs, new ReturnMessageParser(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return returnMessage;
		}
		
		@Override
		protected void onPostExecute(ReturnMessage result) {
			super.onPostExecute(result);
			CustomLoadView.getInstance(mContext).dismissProgress();
			// Success means a code equal to the string "true"; a null result or any other code
			// shows the failure toast.
			if(result!=null&&result.getCode().equals("true")){
				ToastUtil.showToast(R.string.share_clouddisk_successed);
			}else{
				ToastUtil.showToast(R.string.share_clouddisk_failed);
			}
		}
	}
}

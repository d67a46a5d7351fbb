/*
 * Adds QQ sign-in and sharing to the app's OAuth framework. Web login has two steps: authorize
 * stores the callback and loads the authorize page, and handleRedirectUrl later reads the token
 * from the redirect URL, fetches the openid on a worker thread and reports through that stored
 * callback. authorizeBySDK tries Tencent single sign-on and falls back to web login when it is
 * unavailable. getUserInfo queries the profile with the token and openid. The public shareToX
 * builds share parameters for shareOauth, and the overridden shareToX posts them and reports the
 * result to mShareListener.
 */
package com.lorsanex.cloudread.module.oauthlogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorsanex.cloudread.application.AppApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QQOauthLogin extends AbsOauthLogin {

	// 申请第三方接入对应的APPID
	private static String APP_ID = "YOUR_QQ_APP_ID";

	private static final String REDIRECT_URL = "http://login.portal.example/index.jsp";

	/**
	 * With response_type=token the access token comes back in the redirect URL's fragment, not as
	 * a code to exchange, which is why handleRedirectUrl parses the URL itself.
	 */
	private static final String OAUTH_URL = "https://graph.qq.com/oauth2.0/authorize?response_type=token";

	private static final String OPENID_URL = "https://graph.z.qq.com/moc2/me";

	private static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info";
	
	private static final String SHARE_URL = "https://graph.qq.com/share/add_share";

	private static final String SCOPE = "all";

	private static final String FROM = "qq";

	/**
	 * Null until authorize runs; handleRedirectUrl reads it from its worker thread.
	 */
	private OauthCallback mOauthCallback;

	/**
	 * authorizeBySDK casts this to Activity, so single sign-on needs an Activity context.
	 */
	private Context mContext;

	public QQOauthLogin(Context context) {
		super(context, REDIRECT_URL, FROM);
		mContext = context;
	}

	@Override
	protected void authorize(WebView webView, OauthCallback callback) {

		mOauthCallback = callback;

		String targetUrl = OAUTH_URL + "&client_id=" + APP_ID
				+ "&redirect_uri=" + REDIRECT_URL;

		webView.loadUrl(targetUrl);
	}

	@Override
	protected OauthUserInfo getUserInfo(AccessToken accessToken) {

		// Returns null on any failure, including network errors and a response missing nickname or
		// figureurl_qq_2, so callers must check for null.
		OauthUserInfo userinfo = null;

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("access_token", accessToken
					.getAccessToken()));
			params.add(new BasicNameValuePair("oauth_consumer_key", APP_ID));
			// The token's UID holds the openid, which both login paths put first when building the
			// AccessToken.
			params.add(new BasicNameValuePair("openid", accessToken.getUID()));

			String resultStr = AppApplication.getInstance().getQuareManager()
					.doHttpGet(USER_INFO_URL, params);

			userinfo = new OauthUserInfo();

			JSONObject jsonObj = new JSONObject(resultStr);

			userinfo.mSrceenName = jsonObj.getString("nickname");
			userinfo.mOperPic = jsonObj.getString("figureurl_qq_2");

		} catch (Exception e) {
			e.printStackTrace();
			userinfo = null;
		}

		return userinfo;
	}

	@Override
	protected void handleRedirectUrl(final String url) {

		// The openid request is a network call, so it runs off the calling thread; both callbacks
		// are therefore invoked on this worker thread.
		new Thread() {
			public void run() {
				// Dropping the '#' makes the fragment's key/value pairs part of the string handed
				// to parseUrl.
				String newUrl = url.replace("#", "");

				Bundle fragmentParams = parseUrl(newUrl);

				String accessToken = fragmentParams.getString("access_token");

				String expires_in = fragmentParams.getString("expires_in");

				// A missing expires_in counts as a failed or refused login, and the raw redirect
				// url is reported.
				if (TextUtils.isEmpty(expires_in)) {
					mOauthCallback.onOauthFailed(url);
				} else {
					try {
						List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

						reqParams.add(new BasicNameValuePair("access_token",
								accessToken));

						String uidStr = AppApplication.getInstance()
								.getQuareManager()
								.doHttpGet(OPENID_URL, reqParams);

						// The openid response is decoded as URL-style key/value pairs rather than
						// parsed as JSON.
						Bundle openidObj = decodeUrl(uidStr);

						String openID = openidObj.getString("openid");

						AccessToken token = new AccessToken(openID,
								accessToken, expires_in);

						mOauthCallback.onOauthSucceed(token);

					} catch (Exception e) {
						e.printStackTrace();

						mOauthCallback.onOauthFailed(e.getMessage());
					}
				}
			}
		}.start();
	}
	
	public void shareToX(String title, String url, String comment, String summary) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("url", url));
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("summary", summary));
		params.add(new BasicNameValuePair("format", "json"));
		// The site name is URL-encoded here, using the platform default charset of the
		// one-argument encode.
		params.add(new BasicNameValuePair("site", URLEncoder.encode("示例门户")));
		params.add(new BasicNameValuePair("fromurl", "http://www.portal.example"));
		
		// No images are attached to this share.
		super.shareOauth(params, null);
	}
	
	@Override
	protected void shareToX(List<NameValuePair> params,
			Map<String, Bitmap> files) {
		String ret = httpPost(SHARE_URL, params, files);
		
		try {
			JSONObject obj = new JSONObject(ret);
			
			// This status comes from the response body and must be 200 before ret is checked.
			int status = obj.getInt("status");
			
			if(mShareListener != null) {
				// A share succeeds only when status is 200 and ret is 0; otherwise the status or
				// the server's msg is reported. Nothing is reported without a listener.
				if(200 != status) {
					mShareListener.onShareFailed("status:" + status);
				}else {
					int retCode = obj.getInt("ret");
					if(retCode == 0) {
						mShareListener.onShareSucceed();
					}else {
						mShareListener.onShareFailed(obj.getString("msg"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(mShareListener != null) {
				mShareListener.onShareFailed(e.getMessage());
			}
		}
	}

	@Override
	protected void authorizeBySDK(final SSOOauthCallback callback) {
		final Tencent tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID",
				mContext.getApplicationContext());
		boolean isSupport = tencent.isSupportSSOLogin((Activity) mContext);
		if (isSupport) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError err) {
					callback.onSSOOauthFailed(err.errorMessage);
				}

				public void onComplete(Object response) {
					JSONObject jsonObject = (JSONObject) response;
					try {

						AccessToken token = new AccessToken(
								jsonObject.getString("openid"),
								jsonObject.getString("access_token"),
								jsonObject.getString("expires_in"));

						// The token is accepted only if checkValid passes; otherwise a fixed
						// failure message is reported.
						if (token != null && token.checkValid()) {
							callback.onSSOOauthSucceed(token);
						} else {
							callback.onSSOOauthFailed("获取token失败");
						}
					} catch (JSONException e) {
						callback.onSSOOauthFailed(e.getMessage());
					}
				}

				// A cancelled login reports neither success nor failure to the callback.
				public void onCancel() {
				}

			};

			tencent.login((Activity) mContext, SCOPE, listener);
		} else {

			// The caller is told to fall back to the WebView flow.
			callback.onNeedWebAuth();
		}
	}

}

package com.lorsanex.cloudread.module.oauthlogin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.AbstractHttpApi;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.login.sundries.LoginMessage;
import com.lorsanex.cloudread.module.login.sundries.LoginMessageParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Login through a third-party account. The platform's own app is tried first (authorizeBySDK);
 * when it asks for the web flow, a dialog shows the platform's authorize page and the redirect to
 * redirectUrl is handed to handleRedirectUrl. With the token the platform profile is read
 * (getUserInfo), then the token is traded for an app session at the oauth login endpoint, whose
 * LoginMessage is stored like a password login (with oauth=true). The LoginListener hears the
 * outcome on a worker thread.
 */
public abstract class AbsOauthLogin {

	// Trades a third-party token for an app session; the reply is a LoginMessage.
	private static final String OAUTH_LOGIN_URL = "https://api.example/cloudapi/oauthLogin.xhtm";

	private final Context mContext;

	private final String mRedirectUrl;

	private final String mFrom;

	private LoginListener mLoginListener;

	private AccessToken mAccessToken;

	protected ShareListener mShareListener;

	public AbsOauthLogin(Context context, String redirectUrl, String from) {
		mContext = context;
		mRedirectUrl = redirectUrl;
		mFrom = from;
	}

	/** Loads the platform's authorize page into the WebView; the result goes to the callback. */
	protected abstract void authorize(WebView webView, OauthCallback callback);

	/** Reads the platform profile with the token (blocking); null when it fails. */
	protected abstract OauthUserInfo getUserInfo(AccessToken accessToken);

	/** Reads the token out of the redirect the authorize page ended on. */
	protected abstract void handleRedirectUrl(String url);

	/** Posts a share to the platform (blocking) and tells mShareListener. */
	protected abstract void shareToX(List<NameValuePair> params, Map<String, Bitmap> files);

	/** Authorizes through the platform's own app, or asks for the web flow. */
	protected abstract void authorizeBySDK(SSOOauthCallback callback);

	public void oauthLogin(LoginListener listener) {
		mLoginListener = listener;
		authorizeBySDK(new SSOOauthCallback() {
			@Override
			public void onSSOOauthSucceed(AccessToken token) {
				loginWithToken(token);
			}

			@Override
			public void onSSOOauthFailed(String msg) {
				notifyLoginFailed(msg);
			}

			@Override
			public void onNeedWebAuth() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showWebAuth();
					}
				});
			}
		});
	}

	/**
	 * Shares with the token of the last login on a worker thread; without one the share fails at
	 * once.
	 */
	protected void shareOauth(final List<NameValuePair> params, final Map<String, Bitmap> files) {
		if (mAccessToken == null || !mAccessToken.checkValid()) {
			if (mShareListener != null) {
				mShareListener.onShareFailed("未授权");
			}
			return;
		}
		params.add(new BasicNameValuePair("access_token", mAccessToken.getAccessToken()));
		params.add(new BasicNameValuePair("openid", mAccessToken.getUID()));
		new Thread() {
			public void run() {
				shareToX(params, files);
			}
		}.start();
	}

	/**
	 * Key/value pairs of the url's query and fragment. A url that starts with the redirect url is
	 * read from right after it, so a redirect whose "#" was removed still gives its pairs.
	 */
	protected Bundle parseUrl(String url) {
		Bundle params = new Bundle();
		if (TextUtils.isEmpty(url)) {
			return params;
		}
		String rest;
		if (!TextUtils.isEmpty(mRedirectUrl) && url.startsWith(mRedirectUrl)) {
			rest = url.substring(mRedirectUrl.length());
		} else {
			int query = url.indexOf('?');
			int fragment = url.indexOf('#');
			int start = query < 0 ? fragment : (fragment < 0 ? query : Math.min(query, fragment));
			rest = start < 0 ? "" : url.substring(start + 1);
		}
		params.putAll(decodeUrl(rest.replace('?', '&').replace('#', '&')));
		return params;
	}

	/**
	 * "a=1&b=2" as a Bundle of url-decoded strings; pieces without "=" are skipped.
	 */
	protected Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (TextUtils.isEmpty(s)) {
			return params;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			try {
				params.putString(URLDecoder.decode(pair.substring(0, eq), HTTP.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// a broken %-escape: skip the pair
			}
		}
		return params;
	}

	/**
	 * Blocking POST to the platform with its own client (the app's token is not added): a form,
	 * or multipart with the bitmaps as JPEG parts. Returns the reply text, "" on failure.
	 */
	protected String httpPost(String url, List<NameValuePair> params, Map<String, Bitmap> files) {
		try {
			HttpPost post = new HttpPost(url);
			if (files == null || files.isEmpty()) {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			} else {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				ContentType text = ContentType.create("text/plain", HTTP.UTF_8);
				for (NameValuePair pair : params) {
					builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(), text);
				}
				for (Map.Entry<String, Bitmap> file : files.entrySet()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					file.getValue().compress(Bitmap.CompressFormat.JPEG, 90, out);
					builder.addBinaryBody(file.getKey(), out.toByteArray(),
							ContentType.create("image/jpeg"), file.getKey() + ".jpg");
				}
				post.setEntity(builder.build());
			}
			HttpResponse response = AbstractHttpApi.createHttpClient(AbstractHttpApi.TIMEOUT).execute(post);
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private void showWebAuth() {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				notifyLoginFailed(null);
			}
		});
		WebView webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			private boolean mRedirected;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onRedirect(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!onRedirect(view, url)) {
					super.onPageStarted(view, url, favicon);
				}
			}

			// The redirect page itself is never shown: the dialog closes and the url is handled once.
			private boolean onRedirect(WebView view, String url) {
				if (url == null || !url.startsWith(mRedirectUrl)) {
					return false;
				}
				view.stopLoading();
				if (!mRedirected) {
					mRedirected = true;
					dialog.dismiss();
					handleRedirectUrl(url);
				}
				return true;
			}
		});
		dialog.setContentView(webView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		authorize(webView, new OauthCallback() {
			@Override
			public void onOauthSucceed(AccessToken token) {
				loginWithToken(token);
			}

			@Override
			public void onOauthFailed(String msg) {
				notifyLoginFailed(msg);
			}
		});
		dialog.show();
	}

	/** Trades the token for an app session on a worker thread and stores it. */
	private void loginWithToken(final AccessToken token) {
		mAccessToken = token;
		new Thread() {
			public void run() {
				try {
					OauthUserInfo userInfo = getUserInfo(token);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("from", mFrom));
					params.add(new BasicNameValuePair("uid", token.getUID()));
					params.add(new BasicNameValuePair("accessToken", token.getAccessToken()));
					params.add(new BasicNameValuePair("expiresIn", token.getExpiresIn()));
					if (userInfo != null) {
						params.add(new BasicNameValuePair("nickName", userInfo.mSrceenName));
						params.add(new BasicNameValuePair("operPic", userInfo.mOperPic));
					}
					LoginMessage loginMessage = AppApplication.getInstance().getQuareManager()
							.doOauthLogin(OAUTH_LOGIN_URL, params, new LoginMessageParser());
					if (loginMessage != null && "200".equals(loginMessage.getCode())) {
						LoginActivityNew2.saveLoginInfo(loginMessage, loginMessage.getUserName(), true);
						if (mLoginListener != null) {
							mLoginListener.onLoginSucceed();
						}
					} else {
						notifyLoginFailed(loginMessage == null ? null : loginMessage.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyLoginFailed(e.getMessage());
				}
			}
		}.start();
	}

	private void notifyLoginFailed(String msg) {
		if (mLoginListener != null) {
			mLoginListener.onLoginFailed(msg);
		}
	}

	public interface LoginListener {
		void onLoginSucceed();

		void onLoginFailed(String msg);
	}

	public interface ShareListener {
		void onShareSucceed();

		void onShareFailed(String msg);
	}

	public interface OauthCallback {
		void onOauthSucceed(AccessToken token);

		void onOauthFailed(String msg);
	}

	public interface SSOOauthCallback {
		void onSSOOauthSucceed(AccessToken token);

		void onSSOOauthFailed(String msg);

		void onNeedWebAuth();
	}
}

package com.lorsanex.cloudread.module.oauthlogin;

import android.text.TextUtils;

/**
 * A third-party access token: the user's id on that platform (uid, e.g. the QQ openid), the token
 * and its lifetime in seconds as the platform gives it. The expiry time is fixed when the token is
 * made.
 */
public class AccessToken {

	private String mUID;
	private String mAccessToken;
	private String mExpiresIn;
	private long mExpiresTime;

	public AccessToken(String uid, String accessToken, String expiresIn) {
		mUID = uid;
		mAccessToken = accessToken;
		mExpiresIn = expiresIn;
		try {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		} catch (NumberFormatException e) {
			// An unreadable lifetime leaves the token expired.
			mExpiresTime = 0;
		}
	}

	public String getUID() {
		return mUID;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getExpiresIn() {
		return mExpiresIn;
	}

	/**
	 * True when there is a token and its lifetime has not run out.
	 */
	public boolean checkValid() {
		return !TextUtils.isEmpty(mAccessToken)
				&& System.currentTimeMillis() < mExpiresTime;
	}
}

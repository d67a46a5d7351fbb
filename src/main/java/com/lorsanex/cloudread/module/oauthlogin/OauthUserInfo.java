package com.lorsanex.cloudread.module.oauthlogin;

/**
 * The third-party profile read after authorization: the display name and the avatar url.
 */
public class OauthUserInfo {

	public String mSrceenName;

	public String mOperPic;
}

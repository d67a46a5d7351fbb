/*
 * Describes a GET request for one user's profile, parsed by UserInfoParser; ProfilesFragment runs
 * it next to SimpRecentTask with the same user id.
 */
package com.lorsanex.cloudread.module.me;

import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoTask extends AsyncRequestTask<UserInfo> {

	private static final String TASK_URL = "http://cloud.example/cloudapi/mbfront/homepage/userinfo.htm";
	private String mUserID;

	public UserInfoTask(String userID, RequestCallback<UserInfo> requestCallback) {
		super(TASK_URL, new UserInfoParser());
		setCallback(requestCallback);
		mUserID = userID;
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		// The id is sent as targetUserId, the same parameter name that SimpRecentTask uses.
		nameValueParams.add(new BasicNameValuePair("targetUserId", mUserID));
		return nameValueParams;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		return null;
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.GET;
	}

}

/*
 * Describes a GET request for one user's recent-follow avatars; the reply is parsed by
 * SimpRecentParser and reported to the given callback.
 */
package com.lorsanex.cloudread.module.me;

import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SimpRecentTask extends AsyncRequestTask<SimpRecent>{
	
	private String mTargetUID;

	private static final String TASK_URL = "http://cloud.example/cloudapi/mbfront/topnumuser.htm";
	public SimpRecentTask(String targetUID, RequestCallback<SimpRecent> requestCallback) {
		super(TASK_URL, new SimpRecentParser());
		setCallback(requestCallback);
		
		mTargetUID = targetUID;
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("targetUserId", mTargetUID));
		return pairs;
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

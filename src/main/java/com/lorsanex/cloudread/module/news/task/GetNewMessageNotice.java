/*
 * Fetches the newest-message timestamp with a parameterless GET. The result is parsed by
 * NewMessageTimestampParser and delivered to the given callback. The Context argument is not kept.
 */
package com.lorsanex.cloudread.module.news.task;

import android.content.Context;

import com.lorsanex.cloudread.module.news.parser.NewMessageTimestamp;
import com.lorsanex.cloudread.module.news.parser.NewMessageTimestampParser;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GetNewMessageNotice extends 
AsyncRequestTask<NewMessageTimestamp>{
	
	private static final String NEW_MESSAGE_TIMESTAMP_URL = "http://news-api.example" + "/cloudapi/mbfront/newestts.xhtm";
	
	public GetNewMessageNotice(Context context, RequestCallback<NewMessageTimestamp> callback) {
		super(NEW_MESSAGE_TIMESTAMP_URL, new NewMessageTimestampParser());
		setCallback(callback);
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		// Returns a fresh empty list rather than null, so the request goes out with no query
		// parameters.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		return nameValuePairs;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		// No file uploads are part of this request.
		return null;
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.GET;
	}
	
}

/*
 * Registers a favorite by sending a GET to the createFavorite endpoint. The query carries the
 * name/value pairs given at construction. The reply is parsed by ReturnMessageParser and the
 * result is handed to the supplied callback. The Context argument is neither stored nor read.
 */
package com.lorsanex.cloudread.module.news.task;

import android.content.Context;

import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.news.parser.ReturnMessageParser;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CollectTask extends AsyncRequestTask<ReturnMessage> {

	private static final String COLLECT_URL = "http://news-api.example"
			+ "/cloudapi/mbfront/favorite/createFavorite.xhtm";

	/**
	 * Starts empty, so the two-argument constructor sends no parameters. The three-argument
	 * constructor replaces it with the caller's list reference, and a null list reaches the base
	 * task as null.
	 */
	private List<NameValuePair> mPairs = new ArrayList<NameValuePair>();

	public CollectTask(Context context, RequestCallback<ReturnMessage> callback) {
		super(COLLECT_URL, new ReturnMessageParser());
		setCallback(callback);
	}

	public CollectTask(Context context,
			RequestCallback<ReturnMessage> callback, List<NameValuePair> pairs) {
		super(COLLECT_URL, new ReturnMessageParser());
		setCallback(callback);
		this.mPairs = pairs;
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		return mPairs;
	}

	/**
	 * No file parts are sent; the request carries only the string pairs.
	 */
	@Override
	public List<NameValuePair> genFilePairs() {
		return null;
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.GET;
	}
}

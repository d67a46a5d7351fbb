/*
 * Builds a GET request for one page of points detail. It sends the page number given at
 * construction and a fixed page size of 10 as name/value pairs. PointsParser turns the response
 * into Points, which goes to the callback set in the constructor.
 */
package com.lorsanex.cloudread.module.me;

import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PointsTask extends AsyncRequestTask<Points> {

	private static final String URL = "http://api.example/cloudapi/mbfront/userPointsDetail.xhtm";
	private static final String PAGESIZE = "10";
	private String pageNo;

	public PointsTask(String pageNo, RequestCallback<Points> callback) {
		super(URL, new PointsParser());
		this.pageNo = pageNo;
		setCallback(callback);
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
		nameValueParams.add(new BasicNameValuePair("pageNo", pageNo));
		nameValueParams.add(new BasicNameValuePair("pageSize", PAGESIZE));
		return nameValueParams;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		// Returns null because this request has no file parts.
		return null;
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.GET;
	}

}

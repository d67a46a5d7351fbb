/*
 * Describes a POST request for one page of the album list of the given user id. The constructor
 * stores the user id, page size and page number and registers the callback, and genStringPairs
 * turns these values into form parameters for the base task to send. The base task receives the
 * album URL and a BasicResponseParser for the response.
 */
package com.lorsanex.cloudread.net.task;

import android.content.Context;

import com.lorsanex.cloudread.module.album.AlbumItem;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.net.parser.BasicResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumArrTask extends AsyncRequestTask<List<AlbumItem>> {

	private static final String ALBUM_URL = "http://api.example/cloudapi/mbfront/album/strangerAlbumList.htm";
	
	private String mUserId;
	/**
	 * These defaults are always overwritten by the constructor, so a page size of 10 and page 1
	 * apply only if a caller passes those values.
	 */
	private int mPageSize=10;
	private int mPageNum=1;
	public AlbumArrTask(Context ctx,String userId,int pageSize,int pageNum, RequestCallback<List<AlbumItem>> callback) {
		// The URL and parser go to the base task before any field is set, so the parser is fixed
		// for the life of this task.
		super(ALBUM_URL, new BasicResponseParser());
		this.mUserId = userId;
		this.mPageSize = pageSize;
		this.mPageNum = pageNum;
		this.setCallback(callback);
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The numbers are sent as decimal strings; for example, page 3 is sent as "3".
		params.add(new BasicNameValuePair("pageNo", mPageNum+""));
		params.add(new BasicNameValuePair("pageSize", mPageSize+""));
		params.add(new BasicNameValuePair("size", "s"));
		params.add(new BasicNameValuePair("strangerId", mUserId));
		return params;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		return null;
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.POST;
	}

}

/*
 * Supplies the base task with the album-list URL, an AlbumJsonParser, the GET method, the query
 * pairs for one page of another user's albums, and the callback that receives the list of
 * AlbumItem.
 */
package com.lorsanex.cloudread.module.album;

import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ExpandName: 相册获取请求
 */
public class AbsAlbumTask extends AsyncRequestTask<List<AlbumItem>> {
	private static final String ALBUM_URL = "http://api.example/cloudapi/mbfront/album/strangerAlbumList.htm";
	private String mUserId;
	private int mPageSize = 10;
	private int mPageNum = 1;

	public AbsAlbumTask(String userId, int pageSize, int pageNum,
			RequestCallback<List<AlbumItem>> callback) {
		super(ALBUM_URL, new AlbumJsonParser());
		mUserId = userId;
		mPageSize = pageSize;
		mPageNum = pageNum;
		// The callback is registered through the base class setter.
		setCallback(callback);
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.GET;
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Numbers are sent as text; for example, pageNum 2 becomes "2".
		pairs.add(new BasicNameValuePair("pageNo", "" + mPageNum));
		pairs.add(new BasicNameValuePair("pageSize", "" + mPageSize));
		// "size" is fixed to "s" on every request.
		pairs.add(new BasicNameValuePair("size", "s"));
		pairs.add(new BasicNameValuePair("strangerId", mUserId));
		return pairs;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		// Null means this request carries no file parts.
		return null;
	}

}

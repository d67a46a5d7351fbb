/*
 * Supplies the base task with the delete URL, a JsonParser, POST, a single albumId pair and the
 * callback that receives a BaseResponse, for deleting one album.
 */
package com.lorsanex.cloudread.module.album;

import android.content.Context;

import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AbsDelAlbumTask extends AsyncRequestTask<BaseResponse> {
	private static final String URL_PATH = "http://api.example/cloudapi/mbfront/album/deleteAlbum.xhtm";

	private String ablumID;

	public AbsDelAlbumTask(Context context, String ablumID,
			RequestCallback<BaseResponse> callback) {
		super(URL_PATH, new JsonParser());
		// The id is stored as given and sent unchanged as "albumId".
		this.ablumID = ablumID;
		setCallback(callback);
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.POST;
	}

	@Override
	public List<NameValuePair> genStringPairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("albumId", ablumID));
		return pairs;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		// Null means the POST carries no file parts, only the albumId pair.
		return null;
	}

}

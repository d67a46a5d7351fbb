/*
 * Supplies a request task with what it needs to delete one photo: the delete endpoint, a JSON
 * parser for the reply, the caller's callback, a single form field and the POST method.
 */
package com.lorsanex.cloudread.module.album.imagebroswer;

import android.content.Context;

import com.lorsanex.cloudread.module.album.BaseResponse;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 删除图片
 */
public class AbsDelPhotoTask extends AsyncRequestTask<BaseResponse> {

	private static final String URL_PATH = "https://api.example/cloudapi/mbfront/album/deletePhoto.xhtm";

	private String photoID;

	/**
	 * Sends a POST to URL_PATH with the single form field photoId. The parsed BaseResponse or the
	 * error reaches the callback set here.
	 */
	public AbsDelPhotoTask(Context context, String photoID,RequestCallback<BaseResponse> callback) {
		super(URL_PATH, new JsonParser());
		this.photoID = photoID;
		setCallback(callback);
	}

	@Override
	public List<NameValuePair> genStringPairs() {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The ID is sent as given. For items built from local paths it is null, because those
		// items never get an image ID.
		pairs.add(new BasicNameValuePair("photoId", photoID));
		return pairs;
	}

	@Override
	public List<NameValuePair> genFilePairs() {
		// Returns null rather than an empty list, since no file parts are sent.
		return null;
	}

	@Override
	public HttpMethodEnum methodEnum() {
		return HttpMethodEnum.POST;
	}

}

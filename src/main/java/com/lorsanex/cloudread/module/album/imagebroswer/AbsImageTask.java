/*
 * Fetches every picture of one album off the UI thread and hands the outcome to a subclass.
 * doInBackground builds the query, calls the manager taken from the application instance, checks
 * the reply's code and parses the reply with ImageJsonParser. Failures are stored in mException
 * instead of being thrown. onPostExecute then calls exactly one of onTaskExecuted or
 * onTaskException, depending on whether that field was set.
 */
package com.lorsanex.cloudread.module.album.imagebroswer;

import android.os.AsyncTask;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.album.AlbumItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsImageTask extends AsyncTask<Void, Void, List<ImageItem>> {
	
	private static final String SHOWLIST_URL = "https://api.example/cloudapi/mbfront/album/imageList.xhtm";
	private QuareManager mQuaremManager =  AppApplication.getInstance().getQuareManager();
	
	private AlbumItem mAlbumItem;

	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only after
	 * the former returns.
	 */
	private Exception mException;

	/**
	 * 获取相册图片列表构造方法
	 * 
	 * @param item
	 *            相册
	 */
	public AbsImageTask(AlbumItem item) {
		this.mAlbumItem = item;
	}

	@Override
	protected List<ImageItem> doInBackground(Void... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Page 1 with a page size of Integer.MAX_VALUE asks for the whole album in one request.
		pairs.add(new BasicNameValuePair("pageNo", "1"));
		pairs.add(new BasicNameValuePair("pageSize", String.valueOf(Integer.MAX_VALUE)));
		pairs.add(new BasicNameValuePair("albumId", mAlbumItem.getmAlbumID()));
		
		List<ImageItem> images = new ArrayList<ImageItem>();
		try {
			String json = mQuaremManager.doHttpGet(SHOWLIST_URL, pairs);
			JSONObject obj = new JSONObject(json);
			// A non-200 code turns the server's message into the stored exception and leaves
			// images empty. The parser checks the code again, so a 200 reply is parsed exactly
			// once.
			if (200 == obj.getInt("code")) {
				images = ImageJsonParser.parse(json,mAlbumItem);
			} else {
				mException = new Exception(obj.getString("message"));
			}
		} catch (ParseException e) {
			mException = e;
		} catch (BaseException e) {
			mException = e;
		} catch (IOException e) {
			mException = e;
		} catch (JSONException e) {
			mException = e;
		} 
		// On failure an empty list is returned, but onPostExecute ignores it because mException is
		// set.
		return images;
	}

	@Override
	protected void onPostExecute(List<ImageItem> result) {
		if (mException == null) {
			onTaskExecuted(result);
		} else {
			onTaskException(mException);
		}
	}

	/**
	 * 任务完成
	 * 
	 * @param images
	 */
	public abstract void onTaskExecuted(List<ImageItem> images);

	/**
	 * 任务异常
	 * 
	 * @param e
	 *            异常对象
	 */
	public abstract void onTaskException(Exception e);

}

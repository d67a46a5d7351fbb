/*
 * Deletes one favorite as a side effect of construction. The constructor stores the id and content
 * type, then immediately builds the request pairs and runs a DeleteCollectTask. The callback shows
 * a success or failure toast. Creating an instance is the whole API; there is no separate start
 * method.
 */
package com.lorsanex.cloudread.module.news.task;

import android.content.Context;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExecuteDeleteCollectTask {

	private Context 				mContext;				//上下文
	private String 					mId;					//要删除的收藏的id
	private String                  mContentType;           //内容类型
	/**
	 * Content-type codes. TYPE_NEWS is never sent to the server; any other value, including these
	 * two, is sent as the contentType parameter.
	 */
	public final static String      TYPE_FOLLOW 		= "0";			 // 关注
	public final static String      TYPE_NEWS 			= "-1";          // 新闻
	public final static String      TYPE_SPECIAL_NEWS 	= "1";           // 专题
	public ExecuteDeleteCollectTask(Context context, String id, String contentType) {
		mContext = context;
		mId = id;
		mContentType = contentType;
		// Runs the request from inside the constructor, so the three fields must be assigned
		// before this call.
		clickDeleteCollection();
	}

	/**
	 * 执行删除收藏
	 */
	private void clickDeleteCollection() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ids", mId));
		nameValuePairs.add(new BasicNameValuePair("appFrom", "1"));
		// Items of type "-1" omit contentType entirely. For example, type "1" sends ids, appFrom=1
		// and contentType=1, while type "-1" sends only ids and appFrom. A null type is not equal
		// to "-1", so it is added as a pair with a null value.
		if(!TYPE_NEWS.equals(mContentType)){
			nameValuePairs.add(new BasicNameValuePair("contentType", mContentType));
		}
		DeleteCollectTask task = new DeleteCollectTask(mContext,
				new RequestCallback<ReturnMessage>() {
					@Override
					public void onTaskSucceed(int rCode, ReturnMessage data) {
						ToastUtil.showToast(R.string.delete_collection_success);
					}

					@Override
					public void onTaskErr(Exception err) {
						// Any request error shows this toast; the exception itself is not reported
						// further.
						ToastUtil.showToast(R.string.collection_fail);
					}
				}, nameValuePairs);
		task.execute();
	}

}

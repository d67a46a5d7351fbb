/*
 * Records a "like" for one piece of content, both on the server and in a local database record.
 * newsUp first loads the saved record for the id and asks hasLike whether this user has already
 * liked it. If so, it shows a toast; otherwise it starts UpsTask, which posts the id, saves the
 * result locally on a "200" code and reports the outcome. hasLike sets mLoginIn and mUserId from
 * preferences, and UpsTask later reads them on its background thread, so it relies on hasLike
 * having run first in the same newsUp call.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.NewsUpsInfoHelper;
import com.lorsanex.cloudread.module.news.parser.UpsComment;
import com.lorsanex.cloudread.module.news.parser.UpsCommentParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpsOperate {
	
	private String mContentId;
	private String mUserId;
	private boolean mLoginIn;
	private Context mContext;
	/**
	 * Saved in place of a user id when nobody is logged in; hasLike looks for it as a substring of
	 * the saved list.
	 */
	private static final String DEFAULT_USER_ID = "null";
	
	public void newsUp(Context context, String id) {
		mContext = context;
		mContentId = id;
		UpsComment upsComment = getUpsInfo(mContentId);
    	if(hasLike(upsComment)) {
    		ToastUtil.showToast(R.string.has_ups);
    	} else {
    		UpsTask upsTask = new UpsTask();
    		upsTask.execute(new String[] {mContentId});
    	}
	}
	
	/**
	 * Reads the saved like record for one news id. Any exception, including SQLiteException, is
	 * swallowed and gives null, which hasLike treats as not liked. The helper is closed in finally
	 * whether or not open succeeded.
	 */
	private UpsComment getUpsInfo(String newsId) {
		UpsComment comment = null;
		NewsUpsInfoHelper upsInfoHelper = null;
		try {
			upsInfoHelper = new NewsUpsInfoHelper(mContext);
			upsInfoHelper.open();
			comment = upsInfoHelper.getUpsInfo(newsId);
		} catch (SQLiteException e) {
		} catch (Exception e) {
		} finally {
			if (upsInfoHelper != null) {
				upsInfoHelper.close();
			}
		}
		return comment;
	}
	
	private boolean hasLike(UpsComment comment) {
		boolean hasLiked = false;
		// Login state is re-read from preferences on every call, but mUserId is refreshed only
		// while logged in and is read only in the logged-in branches.
		mLoginIn = SharedPreferencesUtil.readBoolean("loginFlag", false);
		if(mLoginIn) {
			mUserId = SharedPreferencesUtil.readString("id", "");
		}
		
		// The stored user id is a comma-joined list; the logged-out marker is a substring test over
		// that whole list, and a logged-in id must match one list entry exactly.
		if (comment != null && comment.isLike() && 
				!TextUtils.isEmpty(comment.getUserId()) &&
				((!mLoginIn && comment.getUserId().contains(DEFAULT_USER_ID)) ||
             (mLoginIn && Arrays.asList(comment.getUserId().split(",")).contains(mUserId)))) {
			hasLiked =  true;
		}
		return hasLiked;
	}
	
	class UpsTask extends AsyncTask<String, Void, UpsComment> {
		
        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                CustomLoadView.getInstance(mContext).showProgress();
        }
        
        @Override
        protected UpsComment doInBackground(String... params) {
        	UpsComment comment = null;
                QuareManager qm = AppApplication.getInstance().getQuareManager();
                try {
                	String newsId = params[0];
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("contentId", params[0]));
                    String url = "http://cloud.example/cloudapi/mbfront/comment/like.htm";
                    // Any exception in the request, parsing or database steps below is caught at
                    // the end and turns the result into null, which onPostExecute reports as a
                    // failure.
                    comment = (UpsComment) qm.doHttpRequest(url, nameValuePairs, new UpsCommentParser(), 2);
                    comment.setNewsId(newsId);

                    // Only a "200" code marks the like and saves it; other codes are returned
                    // unchanged so onPostExecute can pick a message.
                    if (comment.getCode().equals("200")) {
                    	comment.setLike(true);
                    	// 将用户信息保存到数据库
                    	String userId = DEFAULT_USER_ID;
                		if (mLoginIn) {
                			userId = mUserId;
                		}
                		UpsComment dbComment = getUpsInfo(String.valueOf(newsId));
                		// Appends to the list already saved. For example, a saved "u1" with
                		// logged-in user "u2" becomes "u1,u2"; with no record the list is just the
                		// current id or "null".
                		if (dbComment != null && !TextUtils.isEmpty(dbComment.getUserId())) {
                			userId = dbComment.getUserId() + "," + userId;
                		}
                		
                    	comment.setUserId(userId);
                    	NewsUpsInfoHelper upsInfoHelper = null;
                		try {
                			upsInfoHelper = new NewsUpsInfoHelper(mContext);
                			upsInfoHelper.open();
                			// Updates the existing row for this news id, or inserts one, so the
                			// record is keyed by the news id.
                			if (upsInfoHelper.newsUpsExist(comment.getNewsId())) {
                				upsInfoHelper.update(comment);
                			} else {
                				upsInfoHelper.insert(comment);
                			}
                		} finally {
                			if (upsInfoHelper != null) {
                				upsInfoHelper.close();
                			}
                		}
                    }
            } catch (Exception e) {
            		e.printStackTrace();
	            	comment = null;
            }
         
        	return comment;
        }
                
        @Override
        protected void onPostExecute(UpsComment result) {
        	super.onPostExecute(result);
        	// The progress shown in onPreExecute is dismissed on every outcome, before any toast.
        	CustomLoadView.getInstance(mContext).dismissProgress();
        	// "200" gives the success text and "404" a fixed not-found text; any other code, or a
        	// null result, gives the generic failure text.
        	if (result != null) {
        		if (result.getCode().equals("200")) {
            		ToastUtil.showToast(R.string.ups_success);
            	} else if (result.getCode().equals("404")) {
            		ToastUtil.showToast("文章不存在");
            	} else {
            		ToastUtil.showToast(R.string.ups_failed);
            	}
        	} else {
        		ToastUtil.showToast(R.string.ups_failed);
        	}
        }
	}

}

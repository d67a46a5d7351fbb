/*
 * Sends a collect request for one content item as soon as the object is built, but only if the
 * user is logged in; otherwise it opens the login screen and sends nothing. The constructor reads
 * the login flag and calls clickCollection, which builds the form parameters and runs a
 * CollectTask whose callback reports the outcome with a toast.
 */
package com.lorsanex.cloudread.common.collectTask;

import android.content.Context;
import android.content.Intent;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.task.CollectTask;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExecuteCollectTask {

    private String mId;
    private Context mContext;

    /**
     * Decides whether a contentType parameter is sent; TYPE_NEWS leaves it out.
     */
    private String mContentType;

    /** 来源为新闻 */
    public static final String TYPE_NEWS = "-1";

    public ExecuteCollectTask(Context context, String id, String contentType) {
        mContext = context;
        mId = id;
        mContentType = contentType;
        // All work starts in the constructor, so creating an instance is the action itself, and
        // there is no separate method to call again.
        if (SharedPreferencesUtil.readBoolean("loginFlag", false)) {
            clickCollection();
        } else {
            context.startActivity(new Intent(mContext, LoginActivityNew2.class));
        }
    }

    private void clickCollection() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("cs", mId));
        nameValuePairs.add(new BasicNameValuePair("appFrom", "1"));
        // Example: with "-1" only cs and appFrom are sent; with any other value, contentType is
        // added as a third pair.
        if (!TYPE_NEWS.equals(mContentType)) {
            nameValuePairs.add(new BasicNameValuePair("contentType",
                    mContentType));
        }
        new CollectTask(mContext, new RequestCallback<ReturnMessage>() {

            @Override
            public void onTaskSucceed(int requestCode, ReturnMessage obj) {
                // The success toast does not depend on the contents of the returned message.
                ToastUtil.showToast(R.string.collection_success);
            }

            @Override
            public void onTaskErr(Exception e) {
                ToastUtil.showToast(R.string.collection_fail);
            }
        }, nameValuePairs).execute();
    }

}

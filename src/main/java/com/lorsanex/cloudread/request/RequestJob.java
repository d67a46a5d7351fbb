package com.lorsanex.cloudread.request;

import android.os.AsyncTask;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.model.BaseType;
import com.lorsanex.cloudread.parser.Parser;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One HTTP request through QuareManager, run as an AsyncTask on the app's task pool. The listener
 * hears onStartRequest when the task starts (on the calling thread), then onSuccess with the
 * parsed result in getBaseType(), or onFail when the request threw or parsed to null; both on the
 * main thread. A cancelled job reports nothing.
 */
public class RequestJob {
    private final String mUrl;
    // may be null
    private final List<NameValuePair> mParams;
    private final Parser<? extends BaseType> mParser;
    // 1 post, 2 get
    private final int mMethod;

    private RequestListener mRequestListener;
    private RequestTask mRequestTask = new RequestTask();
    private BaseType mBaseType;
    private int mRequestId;
    private Object mTag;

    public RequestJob(String url, List<NameValuePair> params, Parser<? extends BaseType> parser,
                      int method) {
        mUrl = url;
        mParams = params;
        mParser = parser;
        mMethod = method;
    }

    public void setRequestListener(RequestListener listener) {
        mRequestListener = listener;
    }

    public void doRequest() {
        // A job that already ran gets a fresh task, since an AsyncTask runs only once.
        if (mRequestTask.getStatus() != AsyncTask.Status.PENDING) {
            mRequestTask = new RequestTask();
        }
        mRequestTask.executeOnExecutor(AppApplication.FULL_TASK_EXECUTOR);
    }

    public void cancelRequest() {
        mRequestTask.cancel(true);
    }

    public AsyncTask<Void, Void, BaseType> getRequestTask() {
        return mRequestTask;
    }

    public BaseType getBaseType() {
        return mBaseType;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    private class RequestTask extends AsyncTask<Void, Void, BaseType> {

        @Override
        protected void onPreExecute() {
            mBaseType = null;
            if (mRequestListener != null) {
                mRequestListener.onStartRequest(RequestJob.this);
            }
        }

        @Override
        protected BaseType doInBackground(Void... params) {
            try {
                return AppApplication.getInstance().getQuareManager()
                        .doHttpRequest(mUrl, mParams, mParser, mMethod);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(BaseType result) {
            mBaseType = result;
            if (mRequestListener == null) {
                return;
            }
            if (result != null) {
                mRequestListener.onSuccess(RequestJob.this);
            } else {
                mRequestListener.onFail(RequestJob.this);
            }
        }
    }
}

/*
 * Base AsyncTask for requests whose parameters are collected with addPair and sent through the
 * application's QuareManager by doPost or doGet. Subclasses do the background work and implement
 * the two outcome methods. onPostExecute picks one of them on the UI thread: the error method when
 * the result is null or mException is set, and the success method otherwise.
 */
package com.lorsanex.cloudread.module.album;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <pre>
 * 功能：请求基类
 * </pre>
 */
public abstract class AbsRequestTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    // 保存上下文
    Context mContext;

    public AbsRequestTask(Context mContext) {
        this.mContext = mContext;
    }

    // 二合一（post/get）网络通讯对象
    public QuareManager mQuaremManager = AppApplication.getInstance().getQuareManager();
    // post/get请求共用的参数对
    List<NameValuePair> mPairs = new ArrayList<NameValuePair>();
    HashMap<String, String> mParams = new HashMap<String, String>();

    public void addPair(String key, String value) {
        mPairs.add(new BasicNameValuePair(key, value));
    }

    public String doPost(String url) throws Exception {
        return mQuaremManager.doHttpPost(url, mPairs);
    }

    public String doGet(String url) throws Exception {
        return mQuaremManager.doHttpGet(url, mPairs);
    }


    // 保存请求异常对象
    public Exception mException;

    /**
     * 成功，服务器端返回数据,返回数据
     *
     * @param result 返回的业务数据
     */
    public abstract void onTaskSucceed(Object result);

    /**
     * 失败，获取服务器端数据失败
     *
     * @param ex 异常对象
     */
    public abstract void onTaskErr(Exception ex);


    /**
     * 重写分发控制方法，通知UI显示结果
     */
    @Override
    protected void onPostExecute(Object result) {
        // Example: a null result with no exception becomes a new Exception carrying the
        // network-data-error message; an exception with an empty message is replaced the same way,
        // so onTaskErr always receives a message.
        if (null == result || null != mException) {
            if (null == mException || TextUtils.isEmpty(mException.getMessage())) {
                mException = new Exception("网络数据异常");
            }
            onTaskErr(mException);
        } else {
            onTaskSucceed(result);
        }
    }

}

/*
 * Fetches one page of a user's footprints. The task sends a GET to the list endpoint with pageNo,
 * pageSize and userName taken from the constructor, and FootprintRecordParser turns the reply into
 * the list of FootprintRecord passed to the callback. Callers step pageNo themselves; the task
 * holds no paging state beyond the values it was built with.
 */
package com.lorsanex.cloudread.module.footprint;

import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 根据用户信息,获得足迹列表
 */
public class AbsFootprintListTask extends AsyncRequestTask<List<FootprintRecord>> {

    private static final String SIGN_URL = "http://api.example/cloudapi/mbfront/getFootMarkList.xhtm";
    private int mPageNo;
    private int mPageSize;
    private String mUserName;

    public AbsFootprintListTask(String userName, int pageNo, int pageSize, RequestCallback<List<FootprintRecord>> callback) {
        super(SIGN_URL, new FootprintRecordParser());
        this.mUserName = userName;
        this.mPageNo = pageNo;
        this.mPageSize = pageSize;
        setCallback(callback);
    }

    @Override
    public List<NameValuePair> genStringPairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Numbers go out as decimal strings: page 2 with size 20 becomes pageNo=2 and pageSize=20.
        pairs.add(new BasicNameValuePair("pageNo", mPageNo + ""));
        pairs.add(new BasicNameValuePair("pageSize", mPageSize + ""));
        pairs.add(new BasicNameValuePair("userName", mUserName));
        return pairs;
    }

    @Override
    public List<NameValuePair> genFilePairs() {
        return null;
    }

    @Override
    public HttpMethodEnum methodEnum() {
        return HttpMethodEnum.GET;
    }

}

/*
 * Deletes one footprint on the server. The task sends a POST to the delete endpoint whose only
 * form field is the footMarkId given to the constructor, and SignResponseParser turns the reply
 * into the SignResponse handed to the callback.
 */
package com.lorsanex.cloudread.module.footprint;

import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 根据FootprintId删除足迹
 */
public class AbsFootprintDelTask extends AsyncRequestTask<SignResponse> {

    private static final String DEL_URL = "http://api.example/cloudapi/mbfront/deleteFootMark.xhtm";
    private String mFootprintId;

    /**
     * The callback is set here, so it is in place before the caller executes the task.
     */
    public AbsFootprintDelTask(String footMarkId, RequestCallback<SignResponse> callback) {
        super(DEL_URL, new SignResponseParser());
        this.mFootprintId = footMarkId;
        setCallback(callback);
    }

    @Override
    public List<NameValuePair> genStringPairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("footMarkId", mFootprintId));
        return pairs;
    }

    @Override
    public List<NameValuePair> genFilePairs() {
        // No file parts are sent; the request carries only the id.
        return null;
    }

    @Override
    public HttpMethodEnum methodEnum() {
        return HttpMethodEnum.POST;
    }
}

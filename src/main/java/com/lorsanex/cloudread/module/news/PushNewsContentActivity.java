/*
 * Article screen opened from a push message carrying only a news id. Two chained requests are
 * matched in onSuccess by request id. Request 6 fetches a PushInfo whose URL path becomes the
 * content URL, then request 2 fetches NewsInfo metadata. On metadata success, the content is
 * requested and the metadata fields are copied into mNewsInfo. The back key opens the main
 * activity first when the app is not already running.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorsanex.cloudread.ReaderProActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfoParser;
import com.lorsanex.cloudread.module.push.PushInfo;
import com.lorsanex.cloudread.module.push.PushInfoParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushNewsContentActivity extends BaseNewsContentActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.mFromOffLine = "false";
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        // mIsPush and mNewsId are taken from the intent only when the "isPush" extra is present.
        if (intent.hasExtra("isPush")) {
            mIsPush = intent.getBooleanExtra("isPush", false);
            mNewsId = intent.getStringExtra("newsId");
        }
        
        if (NetStateConect.hasNetWorkConection(mContext)) {
            // With no connection, neither step of the chain starts.
            doDataRequest(mNewsId);
        }
    }
    
    private void doDataRequest(String newsId) {
        String url = "http://xuan.news.cn/cloudnews/push/" + newsId + ".p";
        // Request id 6 marks the push lookup, which onSuccess uses to keep progress showing and to
        // start the metadata step.
        RequestJob dataRequest = new RequestJob(url, null, new PushInfoParser(), 2);
        dataRequest.setRequestListener(this);
        dataRequest.setRequestId(6);
        dataRequest.doRequest();
    }
    
    private void doRequestNewsInfo(String newsId) {
        String url = "http://xuan.news.cn/cloudapi/mbfront/front/getPushInfo.htm";
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
        nameValueParams.add(new BasicNameValuePair("contentId", newsId));
        RequestJob job = new RequestJob(url, nameValueParams, new NewsInfoParser(), 1);
        // Request id 2 marks the metadata lookup, which onSuccess handles by loading content and
        // filling mNewsInfo.
        job.setRequestId(2);
        job.setRequestListener(this);
        job.doRequest();
    }
    
    @Override
    public void onSuccess(RequestJob requestJob) {
        // Progress stays up after the first step, because the chain continues with the metadata
        // request.
        if (requestJob.getRequestId() != 6) { 
            dismissProgress();
        }
        switch (requestJob.getRequestId()) {
            case 6:
                PushInfo pushInfo = (PushInfo) requestJob.getBaseType();
                // The content URL is built from a fixed prefix plus the path in the push response,
                // then stored on mNewsInfo along with the id.
                mNewsContentUrl = "http://xuan.news.cn/cloudnews" + pushInfo.getUrl();
                mNewsInfo.setUrl(mNewsContentUrl);
                mNewsInfo.setNewsId(mNewsId);
                doRequestNewsInfo(mNewsId);
                break;
            case 2:
                // The content request is issued once metadata arrives. mIsPush is true when the
                // intent carried "isPush" as true.
                if (mIsPush || mIsQr) {
                    doRequestNewsContent(mNewsContentUrl);
                }
                NewsInfo info = (NewsInfo) requestJob.getBaseType();
                // A null parse result leaves mNewsInfo unchanged, but the content request above
                // has already started.
                if (info != null) {
                    mNewsInfo.setTitle(info.getTitle());
                    mNewsInfo.setShareUrl(info.getShareUrl());
                    mNewsInfo.setWeixinUrl(info.getWeixinUrl());
                    mNewsInfo.setTitleImg(info.getTitleImg());
                    mNewsInfo.setFileUuid(info.getFileUuid());
                    mNewsInfo.setCommAmount(info.getCommAmount());
                    mNewsInfo.setCommentFlag(info.getCommentFlag());
                    mNewsInfo.setSummary(info.getSummary());
                    mNewsInfo.setUps(info.getUps());
                    initNewsInfo();
                }
                break;

            // Any other request id, including the content response, is left to the base activity.
            default:
                super.onSuccess(requestJob);
                break;
        }
    }
    
    @Override
    public void onFail(RequestJob requestJob) {
        super.onFail(requestJob);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Checks whether the app's own package is running. If not, the main activity is
            // started, so backing out of a push lands inside the app instead of leaving it.
            boolean appRunning = Tool.isRunning(PushNewsContentActivity.this, "com.lorsanex.cloudread");
            if (!appRunning) {
                Intent intent = new Intent(PushNewsContentActivity.this, ReaderProActivity.class);
                startActivity(intent);
            }
            PushNewsContentActivity.this.finish();
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}

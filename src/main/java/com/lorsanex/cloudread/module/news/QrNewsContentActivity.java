/*
 * Article screen opened from a QR scan: it reads NewsInfo and the "isQr" flag from the intent,
 * then requests the metadata under request id 2 for mNewsId. The success handler requests the
 * content and copies the metadata fields into mNewsInfo. Other responses go to the base activity.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.Bundle;

import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfoParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.util.NetStateConect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QrNewsContentActivity extends BaseNewsContentActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.mFromOffLine = "false";
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        if (intent.hasExtra("newsInfo")) {
            mNewsInfo = (NewsInfo) intent.getExtras().getSerializable("newsInfo");
            initNewsInfo();
        }
        
        // Read before the request starts, so onSuccess already sees the QR flag when it decides
        // whether to load content.
        mIsQr = intent.getBooleanExtra("isQr", false);
        
        if (NetStateConect.hasNetWorkConection(mContext)) {
            // With no connection, no request is made.
            doRequestNewsInfo(mNewsId);
        }
    }
    
    
    private void doRequestNewsInfo(String newsId) {
        String url = "http://xuan.news.cn/cloudapi/mbfront/front/getPushInfo.htm";
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
        nameValueParams.add(new BasicNameValuePair("contentId", newsId));
        RequestJob job = new RequestJob(url, nameValueParams, new NewsInfoParser(), 1);
        // Request id 2 ties the metadata response to the case in onSuccess.
        job.setRequestId(2);
        job.setRequestListener(this);
        job.doRequest();
    }
    
    @Override
    public void onSuccess(RequestJob requestJob) {
        // This screen never issues request 6, so every response it handles dismisses the progress
        // indicator.
        if (requestJob.getRequestId() != 6) { 
            dismissProgress();
        }
        switch (requestJob.getRequestId()) {
            case 2:
                // mIsQr causes the content request to go out once metadata arrives.
                if (mIsPush || mIsQr) {
                    doRequestNewsContent(mNewsContentUrl);
                }
                NewsInfo info = (NewsInfo) requestJob.getBaseType();
                // On a null metadata result, the fields and the header are left as they were.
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

            default:
                // Any other request id, such as the content response, is handled by the base
                // activity.
                super.onSuccess(requestJob);
                break;
        }
    }
    
    @Override
    public void onFail(RequestJob requestJob) {
        super.onFail(requestJob);
    }
}

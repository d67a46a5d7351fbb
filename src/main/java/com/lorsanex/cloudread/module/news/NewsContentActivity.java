/*
 * Online article screen: it marks itself as not offline before the base setup, reads the NewsInfo
 * and source extras, and requests the article content only when a network connection is present.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.Bundle;

import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.NetStateConect;

public class NewsContentActivity extends BaseNewsContentActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class's setup sees the online mode.
        super.mFromOffLine = "false";
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        if (intent.hasExtra("newsInfo")) {
            mNewsInfo = (NewsInfo) intent.getExtras().getSerializable("newsInfo");
            mFromRecommend = intent.getStringExtra("fromRecommend");
            mMapNewType = intent.getStringExtra("mapnews");
            initNewsInfo();
        }
        
        
        // With no connection, no request is made.
        if (NetStateConect.hasNetWorkConection(mContext)) {
            doRequestNewsContent(mNewsContentUrl);
        }
    }
}

/*
 * Offline article screen: it sets offline mode before the base setup, reads a saved HTML file path
 * and NewsInfo from the intent, and fills the page from that file's content, with no network
 * request.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.HtmlUtil;

public class OfflineNewsContentActivity extends BaseNewsContentActivity {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the base setup runs in offline mode.
        super.mFromOffLine = "true";
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent.hasExtra("path")) {
            mHtmlPath = intent.getExtras().getString("path");
        }
        if (intent.hasExtra("newsInfo")) {
            mNewsInfo = (NewsInfo) intent.getExtras().getSerializable("newsInfo");
            initNewsInfo();
        }
        
        // Content is loaded only when a path was supplied. Without one, the page stays unfilled.
        if ("true".equals(mFromOffLine) && !TextUtils.isEmpty(mHtmlPath)) {
            
            String htmlContent = HtmlUtil.getHtmlContent(mHtmlPath);
            fillContent(htmlContent);
        }
    }
}

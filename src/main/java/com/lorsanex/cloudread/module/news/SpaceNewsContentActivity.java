/*
 * Sets the inherited summary from the "news_summary" extra and adds a fixed "messageType" extra
 * before BlogContentActivity's onCreate runs.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.Bundle;

public class SpaceNewsContentActivity extends BlogContentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent=getIntent();
		mNewsSummary = intent.getStringExtra("news_summary");
		intent.putExtra("messageType", String.valueOf(231));
		super.onCreate(savedInstanceState);
	}
}

package com.lorsanex.cloudread;

import android.content.Intent;
import android.os.Bundle;

import com.lorsanex.cloudread.util.SharedPreferencesUtil;

/**
 * 启动页: shows the guide on the first run and after an update (the update writes true under the
 * version key, the guide writes false), otherwise opens the main screen.
 */
public class ReaderProActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean showGuide = SharedPreferencesUtil.readBoolean("xinhuanewsv2.7.0", true);
		Intent intent = new Intent(this, showGuide ? GuideActivity.class : SlidingActivity.class);
		startActivity(intent);
		finish();
	}
}

/*
 * A screen where the user edits a share message before posting it to a chosen service. The Intent
 * gives a string resource id naming the target and a ShareInfo, whose title and link pre-fill the
 * text. A watcher re-counts the text after each edit against a 140-character limit and updates a
 * counter and an over-limit flag. The done action reads that flag before dispatching to the
 * per-service method matched by the resource id.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.ToastUtil;

public class ShareNewsActivity extends BaseActivity {
	private EditText etMsg;
	private TextView tvNum;
	private InputMethodManager imm;
	private Toolbar mToolbar;
	private boolean isTextOverLimit = false;
	/**
	 * Starts empty so initView can set and measure it even when no ShareInfo was passed.
	 */
	private String mShareContent = "";
	private ShareInfo mShareInfo;
	private int resourceId;
	protected static final int SHARE_SUCCESS = 0;
	protected static final int SHARE_FAILED = 1;
	/**
	 * SHARE_SUCCESS closes the screen and shows a success toast; SHARE_FAILED only shows a failure
	 * toast and leaves the screen open.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_SUCCESS:
				finish();
				ToastUtil.showToast(R.string.share_successed);
				break;
			case SHARE_FAILED:
				ToastUtil.showToast(R.string.share_failed);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.cloudread_activity_share_xinhua);
		getInitData();
		initView();
	}

	/**
	 * "shareName" is a string resource id, with 0 meaning no target name. The pre-filled text is
	 * the title, plus a space and the link when one exists. A null title makes the StringBuilder
	 * constructor throw, so ShareInfo must carry a title.
	 */
	private void getInitData() {
		Intent intent = getIntent();
		resourceId = intent.getIntExtra("shareName", 0);
		mShareInfo = (ShareInfo) intent.getSerializableExtra("shareInfo");
		if (mShareInfo != null) {
			StringBuilder builder = new StringBuilder(mShareInfo.getTitle());
			if (!TextUtils.isEmpty(mShareInfo.getShareUrl())) {
				builder.append(" ").append(mShareInfo.getShareUrl());
			}
			mShareContent = builder.toString();
		}
	}

	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		etMsg = (EditText) findViewById(R.id.edittext_share_msg);
		tvNum = (TextView) findViewById(R.id.textview_num);
		// The title is "shareto" followed by the target name, or "shareto" alone when no id was
		// given.
		if (resourceId != 0)
			getSupportActionBar().setTitle(
					new StringBuilder(getString(R.string.shareto)).append(
							getString(resourceId)).toString());
		else
			getSupportActionBar().setTitle(getString(R.string.shareto));
		etMsg.setText(mShareContent);
		etMsg.addTextChangedListener(watcher);
		// Runs once up front so the counter is correct before the user types anything.
		textLengthCheck(mShareContent.length());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_done) {
			// Blocks sending while over the limit. The text is trimmed, and a resourceId matching
			// neither case does nothing.
			if (!isTextOverLimit) {
				String message = etMsg.getText().toString().trim();
				switch (resourceId) {
				case R.string.shareto_sinaweibo:
					shareSinaWeibo(message);
					break;
				case R.string.shareto_tencentweibo:
					shareTencentWeibo(message);
					break;
				}
			} else {
				ToastUtil.showToast("字数超出限制", Toast.LENGTH_LONG);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Length counts UTF-16 chars. For example, 150 chars gives remaining -10, shows "已超出10个字" in
	 * red and sets the flag. Exactly 140 gives remaining 0, which is still allowed.
	 */
	private void textLengthCheck(int length) {

		int limitedNums = 140;
		int remainingNums = limitedNums - length;
		if (remainingNums < 0) {
			tvNum.setText("已超出" + Math.abs(remainingNums) + "个字");
			tvNum.setTextColor(Color.RED);
			isTextOverLimit = true;
		} else {
			tvNum.setText("还可输入" + remainingNums + "个字");
			tvNum.setTextColor(getResources().getColor(
					R.color.color_word_limit));
			isTextOverLimit = false;
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Re-checks after every edit, so the flag read by the done action always matches the
			// current text.
			textLengthCheck(s.length());
		}
	};

	@Override
	public void onPause() {
		// Hides the soft keyboard before the screen leaves the foreground.
		if (imm != null) {
			imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
		}
		super.onPause();
	}

	public void shareSinaWeibo(String content) {

	}

	public void shareTencentWeibo(String content) {

	}
}

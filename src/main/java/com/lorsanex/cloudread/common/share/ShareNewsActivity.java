/*
 * Shows an editable share message with a live count against a 140-character limit, then hands the
 * trimmed text to one of three weibo share calls. onCreate reads the intent extras before building
 * the views, because initViews needs shareName for the title and shareContent for the editor.
 * updateWordCount keeps the overLimit flag, which onClick checks before sharing.
 */
package com.lorsanex.cloudread.common.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.ToastUtil;

public class ShareNewsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.cloudread_activity_share_xinhua);
		readIntentExtras();
		initViews();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// A string resource id naming the target; 0 means none was passed, which leaves the title
		// unset and makes onClick share nothing.
		shareName = intent.getIntExtra("shareName", 0);
		shareContent = intent.getStringExtra("shareContent");
	}

	private RelativeLayout leftTopButton;
	private TextView titleView;
	private ImageButton rightTopButton;
	private EditText editText;
	private TextView wordCountView;
	private int shareName;
	private String shareContent;
	private int MAX_COUNT = 140;

	private void initViews() {
		leftTopButton = (RelativeLayout) findViewById(R.id.left_top_button);
		titleView = (TextView) findViewById(R.id.top_title);
		rightTopButton = (ImageButton) findViewById(R.id.right_top_button);
		rightTopButton.setImageResource(R.drawable.bg_btn_operate_commit);
		editText = (EditText) findViewById(R.id.edittext_share_msg);
		wordCountView = (TextView) findViewById(R.id.textview_num);

		leftTopButton.setOnClickListener(this);
		rightTopButton.setOnClickListener(this);

		if (shareName != 0) {
			String shareTitle = getString(R.string.shareto);
			titleView.setText(shareTitle + getString(shareName));
		}
		// The text is set before the watcher is attached, so this first fill fires no watcher
		// callback; the count is updated by hand below.
		editText.setText(shareContent);
		editText.addTextChangedListener(textWatcher);
		int count = shareContent.length();
		updateWordCount(count);
	}

	private TextWatcher textWatcher = new WordCountWatcher(this);

	private boolean overLimit = false;

	final void updateWordCount(int count) {
		// For example, 150 characters gives -10: the view shows the 10-character excess in red and
		// overLimit becomes true. Exactly 140 gives 0, which is still allowed.
		int remaining = MAX_COUNT - count;
		if (remaining < 0) {
			wordCountView.setText("已超出" + Math.abs(remaining) + "个字");
			wordCountView.setTextColor(Color.RED);
			overLimit = true;
		} else {
			wordCountView.setText("还可输入" + remaining + "个字");
			wordCountView.setTextColor(getResources().getColor(
					R.color.color_word_limit));
			overLimit = false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.right_top_button:
			if (!overLimit) {
				String shareMsg = editText.getText().toString().trim();
				// shareName is compared against string resource ids, so one value picks both the
				// title text and the share target; any other id just closes the screen.
				switch (shareName) {
				case R.string.shareto_sinaweibo:
					WeiboShare.shareToSinaWeibo(shareMsg);
					break;
				case R.string.shareto_tencentweibo:
					WeiboShare.shareToTencentWeibo(shareMsg);
					break;
				case R.string.shareto_xinhuaweibo:
					WeiboShare.shareToXinhuaWeibo(shareMsg);
					break;
				default:
					break;
				}
				finish();
			} else {
				ToastUtil.showToast("字数超出限制", Toast.LENGTH_LONG);
			}
			break;
		}
	}

	private InputMethodManager inputMethodManager;

	@Override
	public void onPause() {
		// The soft keyboard is hidden while the activity is still in front, before
		// super.onPause().
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					editText.getWindowToken(), 0);
		}
		super.onPause();
	}
}

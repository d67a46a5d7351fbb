/*
 * Lets the user write a check-in text for the POI passed in by SignLocationActivity, choose
 * whether it is public or private, and send it with AbsSendSatutsTask. Before sending, the text's
 * length is checked with Chinese characters counted twice. The screen closes when the response
 * body's code is 200; otherwise the server message or the exception message is shown.
 */
package com.lorsanex.cloudread.module.footprint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.poisearch.PoiItemDetail;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignPublishActivity extends Activity implements View.OnClickListener {

	private EditText mSignContent;
	private Button mBtSend;
	private RelativeLayout mBtBack;
	private TextView mTvTitle;
	private TextView mPOINameView;

	/**
	 * Read from the intent extra and passed to the send task as it is, even when the extra is
	 * absent and this is null.
	 */
	private PoiItemDetail mPoiItemDetail;

	private CheckBox mAccessCheck;

	/**
	 * Matches one character in the CJK range U+4E00 to U+9FA5.
	 */
	private Pattern mPattern = Pattern.compile("[\\u4e00-\\u9fa5]");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystatus_edit);

		mSignContent = (EditText) findViewById(R.id.sign_content_edit);
		mAccessCheck = (CheckBox) findViewById(R.id.access_checkbox);
		mPOINameView = (TextView) findViewById(R.id.sign_poi_name);
		mBtBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mTvTitle = (TextView) findViewById(R.id.top_title);
		mTvTitle.setText(R.string.sign);
		mBtSend = (Button) findViewById(R.id.right_button);
		mBtSend.setVisibility(View.VISIBLE);
		mBtSend.setText(R.string.sign_send);
		LinearLayout accessLayout = (LinearLayout) findViewById(R.id.access_layout);
		final TextView accessTextView = (TextView) findViewById(R.id.access_name);

		mPoiItemDetail = (PoiItemDetail) getIntent().getParcelableExtra(
				"key_poi_parcelable");
		if (mPoiItemDetail != null) {
			mPOINameView.setText(mPoiItemDetail.getTitle());
		}
		mBtBack.setOnClickListener(this);
		mBtSend.setOnClickListener(this);
		// Tapping anywhere on the row toggles the box, and the listener below then updates the
		// label.
		accessLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAccessCheck.isChecked()) {
					mAccessCheck.setChecked(false);
				} else {
					mAccessCheck.setChecked(true);
				}
			}
		});

		mAccessCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							accessTextView.setText("私密");
						} else {
							accessTextView.setText("公开");
						}
					}
				});
	}

	public void onSign() {
		// This toast appears before validation, so it also shows when the text is then rejected.
		ToastUtil.showToast("正在签到，请稍候...", Toast.LENGTH_LONG);
		String signContent = mSignContent.getText().toString();
		int length = signContent.length();
		// Text of 140 characters or fewer is never checked further. Example: 130 Chinese plus 20
		// Latin characters gives length 150 and a weighted length of 150 + 130 = 280, which is
		// over 240 and rejected. 200 Latin characters give 200, which passes.
		if (length > 140) {
	        int chineseNum = countChinese(signContent);
			if(length + chineseNum > 240){
				ToastUtil.showToast("内容超过了长度限制，最多140字", Toast.LENGTH_LONG);
				return;
			}
		}
		boolean isAccess = !mAccessCheck.isChecked(); // the checked box reads "私密"
		new AbsSendSatutsTask(mPoiItemDetail, signContent, isAccess,
				new RequestCallback<SignResponse>() {
					@Override
					public void onTaskSucceed(int code, SignResponse obj) {
						// Success is decided by the code inside the response body, not by the
						// task's code parameter.
						if (obj.getmCode() == 200) {
							ToastUtil.showToast("签到成功", Toast.LENGTH_LONG);
							SignPublishActivity.this.finish();
						} else {
							ToastUtil.showToast(obj.getmMessage(),
									Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onTaskErr(Exception e) {
						ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
					}
				}).execute();
	}
	
	/**
	 * Counts the matches one by one; each match is a single character, so the result is the number
	 * of characters in the range.
	 */
	public int countChinese(String text) {
        int count = 0;
        Matcher m = mPattern.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }

	@Override
	public void onClick(View v) {
		// The back button closes the screen; the right button validates and sends.
		switch (v.getId()) {
		case R.id.left_top_button:
			this.finish();
			break;
		case R.id.right_button:
			onSign();
			break;

		default:
			break;
		}
	}
}

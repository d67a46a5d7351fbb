/*
 * Lets the user type feedback of up to 500 characters and submits it in the background. A
 * TextWatcher keeps the remaining-character label and the isTextOverLimit flag in step with the
 * text. onClick checks that flag and requires non-empty input before starting DiscloseTask. The
 * task posts the text with a fixed reply type through the app's QuareManager, and its result
 * decides whether the input is cleared and which toast appears.
 */
package com.lorsanex.cloudread.module.setting;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "FeedbackActivity";
	private EditText etContent; // 内容
	private TextView tvNum; // 文字统计
	private RelativeLayout btBack; // 返回
	private ImageButton btDisclose; // 发表
	// 文字统计
	private static final int textNum = 500;
	/**
	 * Set only by the watcher and starting false, so text already in the field at creation is not
	 * checked until it changes.
	 */
	private boolean isTextOverLimit = false; // 文字 是否超限
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_feedback);
		btBack = (RelativeLayout) findViewById(R.id.left_top_button);
		btDisclose = (ImageButton) findViewById(R.id.right_top_button);
		etContent = (EditText) findViewById(R.id.edittext_disclose_content);
		tvNum = (TextView) findViewById(R.id.textview_disclose_num);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.feedback);
		btDisclose.setImageResource(R.drawable.comment_bg_write_icon);

		btBack.setOnClickListener(this);
		btDisclose.setOnClickListener(this);

		// The counter is seeded from whatever text the field holds before the watcher is attached,
		// since the watcher only runs on later edits.
		msg = etContent.getText().toString();
		tvNum.setText("还可输入" + (textNum - msg.length()) + "个字");
		etContent.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.right_top_button:
			// The over-limit check comes first, so a filled field cannot be sent while the counter
			// is negative.
			if (!isTextOverLimit) {
				String content = etContent.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					// A new task is created on each tap because an AsyncTask instance can be
					// executed only once.
					DiscloseTask task = new DiscloseTask();
					task.execute(content);
				} else {
					showToast(getString(R.string.feedback_hint));
				}
			} else {
				showToast("字数超出限制");
			}

			break;

		default:
			break;
		}
	}

	/** 发表异步任务 */
	class DiscloseTask extends AsyncTask<String, Void, ReturnMessage> {

		private String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected ReturnMessage doInBackground(String... params) {
			// Runs off the main thread; any exception from the request or parsing is swallowed and
			// leaves result null.
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			ReturnMessage result = null;
			try {
				content = params[0];
				String url = "http://feedback.example/cloudapi/mbfront/feedback.xhtm";
				List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
				nameValueParams.add(new BasicNameValuePair("replyType",
						REPLYTYPE));
				nameValueParams
						.add(new BasicNameValuePair("content", content));
				// The response is parsed by FeedbackParser and cast to ReturnMessage.
				result = (ReturnMessage) qm
						.doHttpRequest(url, nameValueParams,
								new FeedbackParser(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			super.onPostExecute(result);
			dismissProgress();
			// A null result means the request or parsing failed and gets the generic failure
			// toast. Code 200 clears the field, and any other code shows the server's message.
			if (result != null) {
				if (result.getCode().equals("200")) {
					etContent.setText("");
					showToast("反馈成功");
				} else {
					showToast(result.getMessage());
				}
			} else {
				showToast("发送失败");
			}
		}

	}
	
	//反馈类型固定为3
	private static final String REPLYTYPE = "3";
	private String msg; // 输入内容

	/** 文字监听 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Remaining characters: for example, 510 typed characters give -10, which shows as
			// 已超出10个字 in red and blocks sending.
			int number = textNum - s.length();
			// When the count is negative, this text is overwritten just below.
			tvNum.setText("还可输入" + number + "个字");
			if (number < 0) {
				tvNum.setTextColor(Color.RED);
				tvNum.setText("已超出" + Math.abs(number) + "个字");
				isTextOverLimit = true;
			} else {
				tvNum.setTextColor(getResources().getColor(
						R.color.color_word_limit));
				isTextOverLimit = false;
			}
		}
	};
}

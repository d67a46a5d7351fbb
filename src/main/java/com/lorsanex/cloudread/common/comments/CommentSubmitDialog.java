/*
 * A dialog anchored near the bottom of the screen for writing a comment or reply and posting it in
 * the background. The constructor stores the target ids and type, lays out the window, wires the
 * send button and shows itself, so building it is enough to display it. Pressing send checks
 * length and blank text, then starts SubmitCommentTask. That task posts the form and, on success,
 * stores an Intent for callers to read through getResultData before it dismisses the dialog.
 */
package com.lorsanex.cloudread.common.comments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentSubmitDialog extends Dialog {

	private Activity mActivity;
	/**
	 * Longest text accepted; longer text is refused with a toast that ends with this number.
	 */
	private static final int MAX_NUM = 1000;
	private String mParentId;
	private String mFileUuid;
	private EditText etWrite;
	private int mMessageType;
	/**
	 * Stays null until a submission succeeds, so a null from getResultData means nothing was
	 * posted.
	 */
	private Intent mData;
	private InputMethodManager im;

	public CommentSubmitDialog(Activity activity, String fileUuid,
			String parentId, int messageType) {
		super(activity, R.style.submit_comment);
		this.mActivity = activity;
		this.mFileUuid = fileUuid;
		this.mParentId = parentId;
		mMessageType = messageType;
		im = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		initView();
		showView();
	}

	private void initView() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		this.setContentView(R.layout.comment_write_pop);
		params.x = 0;
		// Places the dialog the comment_submit dimension above the bottom edge; for example, a
		// 1920 px screen and a 150 px dimension give y = 1770.
		params.y = DisplayUtil.getScreenHeight(mActivity)
				- mActivity.getResources().getDimensionPixelOffset(
						R.dimen.comment_submit);
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

		// Resize mode lets the keyboard push the layout up instead of covering the input field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showSoftInput();

		Button btCommit = (Button) findViewById(R.id.bt_commit_comment);
		etWrite = (EditText) findViewById(R.id.et_write_comment);
		btCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Length is checked before blank text, and the limit is inclusive, so exactly 1000
				// characters passes.
				if (etWrite.getText().length() <= MAX_NUM) {
					String content = etWrite.getText().toString();
					// Empty or whitespace-only text is ignored silently: no request, no toast, and
					// the keyboard stays open.
					if (!TextUtils.isEmpty(content)
							&& !TextUtils.isEmpty(content.trim())) {
						SubmitCommentTask submitCommentTask = new SubmitCommentTask();
						submitCommentTask.execute(content);
						// The keyboard closes right after the task starts, without waiting for the
						// server's answer.
						closeSoftInput();
					}
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append(mActivity.getString(R.string.comment_submit_tips));
					sb.append(MAX_NUM);
					showToast(sb.toString());
				}
			}
		});
	}

	private void showView() {
		this.show();
	}

	public void showToast(String description) {
		ToastUtil.showToast(description, Toast.LENGTH_LONG);
	}

	class SubmitCommentTask extends
			AsyncTask<Object, Long, NewsCommentSubmitMessage> {

		/**
		 * Set in doInBackground so that onPostExecute can echo the sent text back in the result
		 * Intent.
		 */
		private String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CustomLoadView.getInstance(mActivity).showProgress();
		}

		@Override
		protected NewsCommentSubmitMessage doInBackground(Object... params) {
			content = (String) params[0];
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			String url = "http://comments.example/cloudapi/mbfront/adComment.xhtm";
			NewsCommentSubmitMessage returnMessage = null;
			// Empty content skips the request and returns null, which onPostExecute treats as a
			// failure.
			if (!TextUtils.isEmpty(content)) {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("newsId",
							mFileUuid));
					nameValuePairs
							.add(new BasicNameValuePair("content", content));
					nameValuePairs
							.add(new BasicNameValuePair("parentId", mParentId));
					nameValuePairs.add(new BasicNameValuePair("type", String
							.valueOf(mMessageType)));
					// Only type 230 adds shareToWb with the value "0"; other types send just the
					// four base fields.
					if (mMessageType == 230) {
						nameValuePairs.add(new BasicNameValuePair("shareToWb",
								"0"));
					}
					returnMessage = (NewsCommentSubmitMessage) qm
							.doHttpRequest(url, nameValuePairs,
									new NewsCommentSubmitParser(),
									1);
				} catch (ParseException e) {
					// Every caught exception leaves returnMessage null, so the user sees the
					// generic failure toast rather than a crash.
					e.printStackTrace();
				} catch (BaseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return returnMessage;
		}

		@Override
		protected void onPostExecute(NewsCommentSubmitMessage result) {
			// The progress view is dismissed on both paths, before the result is checked.
			CustomLoadView.getInstance(mActivity).dismissProgress();
			// On success the result, parent id and content go into the Intent under these keys and
			// the dialog closes; on failure it stays open with the text intact so it can be sent
			// again.
			if (result != null) {
				Intent data = new Intent();
				data.putExtra("SubmitCommMsg", result);
				data.putExtra("parentId", mParentId);
				data.putExtra("content", content);
				setResultData(data);
				dismiss();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(mActivity.getString(R.string.comment_submit_failed));
				sb.append(mActivity.getString(R.string.net_check));
				showToast(sb.toString());
			}
		}

	}

	public void setResultData(Intent data) {
		this.mData = data;
	}

	public Intent getResultData() {
		return mData;
	}

	/**
	 * Does nothing when the input method service is unavailable; SHOW_FORCED asks for the keyboard
	 * even without a user tap.
	 */
	public void showSoftInput() {
		if (im != null) {
			im.showSoftInput(etWrite, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 关闭软键盘
	 * */
	public void closeSoftInput() {
		if (im != null) {
			// Uses the input field's window token, so the field must already be attached for the
			// keyboard to hide.
			im.hideSoftInputFromWindow(etWrite.getWindowToken(), 0);
		}
	}
}

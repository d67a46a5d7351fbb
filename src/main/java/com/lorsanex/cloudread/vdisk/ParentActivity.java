package com.lorsanex.cloudread.vdisk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.vdisk.view.BaseLayout;

public abstract class ParentActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "BaseActivity";
	private static final boolean DEBUG = false;
	protected BaseLayout baseView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; subclasses call setView only after super.onCreate, which
		// keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 设置Activity标题
	 * 
	 * @param title
	 */
	protected void setTitleBar(String title) {
		// baseView is assigned only in setView, so this must not be called before setView.
		baseView.tvTitle.setText(title);
	}

	/**
	 * Set the text of the right button. Does nothing here.
	 * 
	 * @param sText
	 */
	public void setRightButtonText(String sText) {
	}

	/**
	 * 设置Activity的布局
	 * 
	 * @param layoutID
	 */
	protected void setView(int layoutID) {
		baseView = new BaseLayout(this, layoutID);
		setContentView(baseView);
		baseView.ibBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == baseView.ibBack) {
			handleTitleEvent(v, 0);

		}
	}

	/**
	 * toast提示字串
	 */
	public void showToast(String msg) {
		ToastUtil.showToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * toast提示字串
	 */
	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * 处理上下方栏的 事件，由子类实现
	 * 
	 * 
	 * @param v
	 * @param leftOrRight
	 *            0：左边被点击 1：右边被点击
	 */
	protected abstract void handleTitleEvent(View v, int leftOrRight);

	/**
	 * 错误事件处理，通过Handler以toast提示
	 * 
	 * @param errorId
	 *            错误提示的字符串资源ID
	 */
	protected void handleErrorEvent(int errorId) {
		// errorId must be non-zero, because the handler reads what 0 as text in the "msg" extra.
		Handler handler = errorHandler();
		Message message = handler.obtainMessage();
		message.what = errorId;
		handler.sendMessage(message);
	}

	/**
	 * 错误事件处理，通过Handler以toast提示
	 * 
	 * @param errorMsg
	 *            错误msg
	 */
	protected void handleErrorEvent(String errorMsg) {
		// errorMsg must not be null, because the handler calls toString on the stored value.
		Handler handler = errorHandler();
		Message message = handler.obtainMessage();
		message.what = 0;
		Bundle data = new Bundle();
		data.putString("msg", errorMsg);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * Static: every new instance replaces it, so errors from any instance are shown through the
	 * most recently constructed one while it is alive; once it is destroyed, each instance uses
	 * its own handler.
	 */
	public static Handler mBaseHandler;

	private Handler mHandler;

	private Handler errorHandler() {
		Handler handler = mBaseHandler;
		return handler != null ? handler : mHandler;
	}

	@Override
	protected void onDestroy() {
		if (mBaseHandler == mHandler) {
			mBaseHandler = null;
		}
		super.onDestroy();
	}

	public ParentActivity() {
		// what != 0 is a string resource id, otherwise the text is in the "msg" extra
		mBaseHandler = mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 0) {
					showToast(msg.what);
				} else {
					showToast(msg.getData().get("msg").toString());
				}
			}
		};
	}

}

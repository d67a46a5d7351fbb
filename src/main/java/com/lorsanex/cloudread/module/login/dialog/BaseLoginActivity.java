/*
 * Base for login screens: oauthLogin runs the login held in absOauthLogin and posts the outcome to
 * mHandler, which shows a toast and, on success, broadcasts a login action, sets result 101 and
 * finishes. Subclasses must assign absOauthLogin before calling oauthLogin.
 */
package com.lorsanex.cloudread.module.login.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.model.SectionPage;
import com.lorsanex.cloudread.module.discover.xuan.XuanActivity;
import com.lorsanex.cloudread.module.oauthlogin.AbsOauthLogin;

public abstract class BaseLoginActivity extends BaseActivity{
	protected AbsOauthLogin absOauthLogin;
	
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 login success, 1 login failure, 3 registration success, 4 registration
			// failure with optional text in obj, 5 close; any other code is ignored.
			switch (msg.what) {
			case 0:
				showToast("登录成功");
				handlerLoginResult();
				break;
			case 1:
				showToast("登录失败");
				break;
			case 3:
				showToast("注册成功");
				if (registDialog != null) {
					registDialog.dismiss();
				}
				finish();
				break;
			case 4:
				String sMessage = (String) msg.obj;
				if (!TextUtils.isEmpty(sMessage)) {
					showToast(sMessage);
				} else {
					showToast("注册失败");
				}
				break;
			case 5:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 登录成功后处理
	 */
	protected void handlerLoginResult() {
		// Sets XuanActivity's static refresh flag before the broadcast and the result are sent.
		XuanActivity.mNeedRefresh = true;
		Intent intentLoginResult = new Intent();
		intentLoginResult.setAction("com.lorsanex.cloudread");
		sendBroadcast(intentLoginResult);
		setResult(101,intentLoginResult);
		finish();
	}

	protected void oauthLogin() {
		absOauthLogin.oauthLogin(new AbsOauthLogin.LoginListener() {
			@Override
			public void onLoginSucceed() {
				// The outcome goes through the handler so the toast and finish run on the
				// handler's thread, while the section merge runs on the callback's own thread.
				mHandler.sendEmptyMessage(0);
				// 合并并保存用户版块数据
				SectionPage.mergeAndStore(BaseLoginActivity.this);
			}

			@Override
			public void onLoginFailed(String msg) {
				mHandler.sendEmptyMessage(1);
			}
		});
	}
	
	
	private Dialog registDialog;
}

/*
 * Common base for the app's activities, tying each instance to shared app state across its
 * lifecycle. On create it registers an ExitReceiver using ActivityUtil's exit filter and adds
 * itself to AppApplication's activity list. On resume it records itself as the current activity,
 * both in a static field and in AppApplication, and on destroy it clears that record only if it
 * still points here, then unregisters the receiver. It also offers progress, login-prompt and
 * toast helpers.
 */
package com.lorsanex.cloudread;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lorsanex.cloudread.action.ExitReceiver;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

public abstract class BaseActivity extends AppCompatActivity {
	private ExitReceiver mSignOutReceiver;
	/**
	 * Holds the most recently resumed instance, so an older activity destroyed after a newer one
	 * resumed leaves the newer record alone.
	 */
	private static BaseActivity sTrackedActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new instance always has no receiver yet, so this registers exactly one per instance,
		// matching the single unregister in onDestroy.
		if (mSignOutReceiver == null) {
			mSignOutReceiver = new ExitReceiver(this);
			IntentFilter intentFilter = ActivityUtil.getExitIntentFilter();
			registerReceiver(mSignOutReceiver, intentFilter);
		}
		AppApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
        ActivityUtil.setScreenBrightness(this);
	}

	protected void onResume() {
        AppApplication.getInstance().setActivity(this);
        sTrackedActivity = this;
        JPushInterface.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		// Hides any loading view still showing before the activity leaves the foreground.
		dismissProgress();
        JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        if (sTrackedActivity == this) {
            sTrackedActivity = null;
            AppApplication.getInstance().setActivity(null);
        }
        unregisterReceiver(mSignOutReceiver);
		super.onDestroy();
	}

	public void showProgress() {
		showProgress("");
	}

	public void showProgress(String msg) {
		CustomLoadView.getInstance(this).showProgress(msg);
	}

	public void dismissProgress() {
		CustomLoadView.getInstance(this).dismissProgress();
	}
	/**
	 * A zero resId falls back to R.string.no_login, and a zero requestCode becomes 500, so
	 * showLogin(ctx, 0, 0) shows that default message and starts the login screen with request
	 * code 500.
	 */
	public void showLogin(Context mContext, int resId, int requestCode){
    	if(resId != 0){
    		ToastUtil.showToast(resId);
    	}else{
    		ToastUtil.showToast(R.string.no_login);
    	}
		Intent intent = new Intent();  
        intent.setClass(this, LoginActivityNew2.class);
        if(requestCode == 0){
            startActivityForResult(intent, 500);
        }else{
            startActivityForResult(intent, requestCode);
        }
	}
	public void showToast(String s) {
        ToastUtil.showToast(s, Toast.LENGTH_LONG);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

}

/*
 * Finishes the Activity given to the constructor when a broadcast arrives whose action equals the
 * one FINISH action string it checks. Any other action is ignored.
 */
package com.lorsanex.cloudread.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitReceiver extends BroadcastReceiver {
	private final Activity mActivity;
	public ExitReceiver(Activity mActivity) {
		super();
		this.mActivity = mActivity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.lorsanex.xinhuanews.action.FINISH".equals(action)) {
			mActivity.finish();
    }
  }
}

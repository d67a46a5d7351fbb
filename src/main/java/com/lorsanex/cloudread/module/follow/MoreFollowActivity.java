/*
 * Shows MoreFollowFragment under a header with back and manage buttons, and reports to its caller
 * whether follows changed while it was open. A receiver registered in onCreate and unregistered in
 * onDestroy listens for the follow-change broadcast that FollowView sends, and sets the changed
 * flag. The header back button and the hardware back key turn that flag into RESULT_OK or
 * RESULT_CANCELED before the activity closes.
 */
package com.lorsanex.cloudread.module.follow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.fragment.MoreFollowFragment;

public class MoreFollowActivity extends BaseActivity {

	private FollowReceiver followReceiver;
	/**
	 * Becomes true once any follow-change broadcast arrives and is never reset.
	 */
	private boolean changed = false;

	private MoreFollowFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_follow);

		followReceiver = new FollowReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorsanex.cloudread.action.followchange");
		registerReceiver(followReceiver, filter);

		View backView = findViewById(R.id.left_top_button);
		Button followManageButton = (Button) findViewById(R.id.right_button);
		followManageButton.setVisibility(View.VISIBLE);

		TextView headerText = (TextView) findViewById(R.id.top_title);

		followManageButton.setText(R.string.manage_follow);

		headerText.setText(R.string.more_follow);

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (changed) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});

		followManageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MoreFollowActivity.this,
						ManageFollowActivity.class);
				// Opens management without asking for a result; changes made there still reach
				// this activity through the broadcast while it is alive.
				startActivity(intent);
			}
		});
		fragment = new MoreFollowFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();

	}

	class FollowReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onFollowChange();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The fragment gets the back key first; if it handles it, the activity neither sets a
			// result nor closes.
			if (fragment.doBackAction()) {
				return true;
			} else {
				if (changed) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
			}
		// Otherwise the back case falls through to super.onKeyUp, which performs the normal back
		// handling after the result has been set.
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onFollowChange() {
		changed = true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(followReceiver);
		super.onDestroy();
	}

}

/*
 * Shows a long, centred toast with a small spinner followed by a text resource, as a busy
 * indicator. show and cancel pass through to the Toast and record the state in isCancelled.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

	private Toast mToast;
	private boolean isCancelled;
	private Handler mHandler = null;

	public CustomToast(Context context, int stringId) {
		mHandler = new Handler();
		mToast = new Toast(context);
		LinearLayout toastView = new LinearLayout(context);
		TextView tv = setTextView(stringId,context);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
		
		toastView.addView(progressBar);
		toastView.addView(tv);
		
		mToast.setView(toastView);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		// Starts in the cancelled state until show is called.
		isCancelled = true;
	}
	
	/**
	 * Builds the label as centred black 13 sp text with 15 px side padding, placed after the
	 * spinner in the horizontal layout.
	 */
	public TextView setTextView(int stringId, Context context){
		TextView tv = new TextView(context);
		tv.setText(stringId);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(13);
		tv.setPadding(15, 0, 15, 0);
		tv.setTextColor(Color.BLACK);
		return tv;
	} 
	
	private void doShow() {
		mToast.show();
	}

	public void cancel() {
		isCancelled = true;
		mToast.cancel();
	}

	public void show() {
		isCancelled = false;
		doShow();
	}

}

package com.lorsanex.cloudread.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The shared loading overlay: a small non-cancelable dialog with a spinner and an optional text.
 * One instance per context (held weakly), so each screen shows and dismisses its own overlay.
 */
public class CustomLoadView {

	private static final Map<Context, CustomLoadView> sInstances = new WeakHashMap<Context, CustomLoadView>();

	private final WeakReference<Context> mContext;
	private Dialog mDialog;
	private TextView mText;

	private CustomLoadView(Context context) {
		mContext = new WeakReference<Context>(context);
	}

	public static synchronized CustomLoadView getInstance(Context context) {
		CustomLoadView view = sInstances.get(context);
		if (view == null) {
			view = new CustomLoadView(context);
			sInstances.put(context, view);
		}
		return view;
	}

	public void showProgress() {
		showProgress("");
	}

	public void showProgress(String msg) {
		Context context = mContext.get();
		// A dialog needs a live activity window.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		if (mDialog == null) {
			mDialog = new Dialog(context);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(pad, pad, pad, pad);
			layout.addView(new ProgressBar(context));
			mText = new TextView(context);
			mText.setTextColor(Color.WHITE);
			mText.setGravity(Gravity.CENTER);
			layout.addView(mText);
			mDialog.setContentView(layout);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			if (mDialog.getWindow() != null) {
				mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
			}
		}
		mText.setText(msg);
		mText.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismissProgress() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// The window went away with its activity.
			}
			// Dropped so that nothing here keeps the activity alive.
			mDialog = null;
			mText = null;
		}
	}
}

package com.lorsanex.cloudread.common.share;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the new text length to the share screen after every edit.
 */
public class WordCountWatcher implements TextWatcher {
	private ShareNewsActivity mActivity;

	public WordCountWatcher(ShareNewsActivity activity) {
		mActivity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mActivity.updateWordCount(s.length());
	}
}

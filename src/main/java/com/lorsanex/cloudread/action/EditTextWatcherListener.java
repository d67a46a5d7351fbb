package com.lorsanex.cloudread.action;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches a file or folder name field and drops, as they are typed, the characters the disk does
 * not accept in a name (the same set the callers strip before sending).
 */
public class EditTextWatcherListener implements TextWatcher {
	private static final String ILLEGAL_CHARS = "&#%!@$^<>|/\\*?";
	private final EditText mEditText;

	public EditTextWatcherListener(EditText editText) {
		this.mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Deleting from the Editable keeps the cursor in place; the nested call finds nothing left.
		for (int i = s.length() - 1; i >= 0; i--) {
			if (ILLEGAL_CHARS.indexOf(s.charAt(i)) >= 0) {
				s.delete(i, i + 1);
				return;
			}
		}
	}
}

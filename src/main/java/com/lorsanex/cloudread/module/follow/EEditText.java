package com.lorsanex.cloudread.module.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The follow / friend search box. setPaddingLeft lets ObjectAnimator.ofInt(box, "paddingLeft",
 * ...) slide the text start when the search icon moves away.
 */
public class EEditText extends EditText {

	public EEditText(Context context) {
		super(context);
	}

	public EEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPaddingLeft(int paddingLeft) {
		setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}
}

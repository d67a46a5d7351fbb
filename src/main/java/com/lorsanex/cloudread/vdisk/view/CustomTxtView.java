package com.lorsanex.cloudread.vdisk.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for reading a whole text file: it scrolls vertically by itself, so a long file is not
 * cut off at the screen's height.
 */
public class CustomTxtView extends TextView {

	public CustomTxtView(Context context) {
		super(context);
		init();
	}

	public CustomTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTxtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setMovementMethod(ScrollingMovementMethod.getInstance());
		setVerticalScrollBarEnabled(true);
	}
}

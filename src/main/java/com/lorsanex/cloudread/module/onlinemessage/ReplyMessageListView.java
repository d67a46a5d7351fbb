package com.lorsanex.cloudread.module.onlinemessage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the replies inside one guestbook row. It sits inside the outer message list, so it
 * does not scroll: it is measured tall enough to show every reply.
 */
public class ReplyMessageListView extends ListView {

	public ReplyMessageListView(Context context) {
		super(context);
	}

	public ReplyMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyMessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

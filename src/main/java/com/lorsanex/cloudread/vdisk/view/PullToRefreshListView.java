package com.lorsanex.cloudread.vdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The disk's pull-down list: the PullToRefresh library's list with a plain no-argument refresh
 * listener and the divider height of the inner ListView. The library adds its loading view as the
 * list's first header, so item positions start at 1.
 */
public class PullToRefreshListView extends
		com.handmark.pulltorefresh.library.PullToRefreshListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}
		});
	}

	public void setDividerHeight(int height) {
		getRefreshableView().setDividerHeight(height);
	}
}

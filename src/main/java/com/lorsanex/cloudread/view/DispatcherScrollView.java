/*
 * ScrollView that reports its scroll offset to an OnScrollListener during touches and keeps
 * reporting after the finger lifts, so momentum scrolling is tracked too. On ACTION_UP it posts a
 * message that polls getScrollY every 5 ms until two reads match.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DispatcherScrollView extends ScrollView {

	private Handler m_handler;

	private int m_lastScrollY;

	private OnScrollListener m_onScrollListener;

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.m_onScrollListener = onScrollListener;
	}

	public DispatcherScrollView(Context context) {
		super(context);
		initHandler();
	}

	public DispatcherScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	public DispatcherScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}

	protected void initHandler() {
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int scrollY = DispatcherScrollView.this.getScrollY();
				// Trace: last is 100 at release. A poll reads 140, stores it, reposts and reports
				// 140. The next poll reads 140 again, so it stops polling but still reports 140.
				if (DispatcherScrollView.this.m_lastScrollY != scrollY) {
					DispatcherScrollView.this.m_lastScrollY = scrollY;
					m_handler.sendMessageDelayed(m_handler.obtainMessage(), 5);
				}

				if (m_onScrollListener != null) {
					m_onScrollListener.onScroll(scrollY);
				}
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_onScrollListener != null) {
			// Updated only when a listener is set.
			m_lastScrollY = getScrollY();
			m_onScrollListener.onScroll(m_lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			m_handler.sendMessageDelayed(m_handler.obtainMessage(), 5);
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}
}

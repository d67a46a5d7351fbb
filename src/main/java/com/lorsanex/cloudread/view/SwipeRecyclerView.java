package com.lorsanex.cloudread.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.adapter.RecyclerWrapAdapter;

import java.util.ArrayList;

/**
 * 下拉刷新，上拉加载更多 (RecyclerView version of SwipeListView). The list keeps header views and
 * one footer (loading / no more) and hands them to a RecyclerWrapAdapter.
 */
public class SwipeRecyclerView extends SwipeRefreshLayout {

	private static final long FAST_STOP_DELAY = 800;

	private HeaderRecyclerView mRecyclerView;

	private LinearLayout mLayoutMore;
	private TextView mTvEmpty;

	private OnLoadMoreListener mOnLoadMoreListener;

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public SwipeRecyclerView(Context context) {
		super(context);
		initView(context);
	}

	public SwipeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setColorSchemeResources(R.color.color_theme,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light);

		mRecyclerView = new HeaderRecyclerView(context);
		mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		View footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		mLayoutMore = (LinearLayout) footerView.findViewById(R.id.layout_more);
		mTvEmpty = (TextView) footerView.findViewById(R.id.tv_empty);
		// Nothing is loading yet.
		mLayoutMore.setVisibility(View.GONE);
		mRecyclerView.addFootView(footerView);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy <= 0 || mOnLoadMoreListener == null) {
					return;
				}
				LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (lm == null || adapter == null) {
					return;
				}
				int lastVisible = lm.findLastVisibleItemPosition();
				// The footer is the last row, so this fires once the footer comes into view.
				if (lastVisible > 0 && lastVisible == adapter.getItemCount() - 1
						&& mTvEmpty.getVisibility() != View.VISIBLE
						&& !isRefreshing() && !isLoadingMore()) {
					toggleLoadFooter(true);
					mOnLoadMoreListener.onLoadMore();
				}
			}
		});

		addView(mRecyclerView);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		mRecyclerView.setAdapter(adapter);
	}

	public void addHeaderView(View view) {
		mRecyclerView.addHeaderView(view);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void setRefresh(boolean refreshing) {
		setRefreshing(refreshing);
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		// 下拉时去掉
		if (mLayoutMore != null) {
			toggleLoadFooter(refreshing);
		}
	}

	/**
	 * Stops the refresh indicator shortly after it was started by hand.
	 */
	public void fastDelayStopRefresh() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setRefreshing(false);
			}
		}, FAST_STOP_DELAY);
	}

	public void toggleLoadFooter(boolean visible) {
		// The load footer is never shown during a pull refresh.
		if (visible && !isRefreshing()) {
			mLayoutMore.setVisibility(View.VISIBLE);
		} else {
			mLayoutMore.setVisibility(View.GONE);
		}
	}

	public void toggleEmptyFooter(boolean visible) {
		if (visible) {
			// While the empty footer is visible, load-more stays off.
			mLayoutMore.setVisibility(View.GONE);
			mTvEmpty.setVisibility(View.VISIBLE);
		} else {
			mTvEmpty.setVisibility(View.GONE);
		}
	}

	public HeaderRecyclerView getListView() {
		return mRecyclerView;
	}

	private boolean isLoadingMore() {
		return mLayoutMore.getVisibility() == View.VISIBLE;
	}

	/**
	 * A vertical RecyclerView that keeps header and footer views for a RecyclerWrapAdapter: the
	 * adapter is given these lists (shared, so later changes reach it) when it is set.
	 */
	public static class HeaderRecyclerView extends RecyclerView {

		private ArrayList<View> mHeaderViews = new ArrayList<View>();
		private ArrayList<View> mFootViews = new ArrayList<View>();

		public HeaderRecyclerView(Context context) {
			this(context, null);
		}

		public HeaderRecyclerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setLayoutManager(new LinearLayoutManager(context));
			// A header or footer row has a single view, so a change must rebind the same holder
			// instead of building a second one.
			if (getItemAnimator() instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
			}
		}

		public void addHeaderView(View view) {
			if (mHeaderViews.contains(view)) {
				return;
			}
			fitWidth(view);
			mHeaderViews.add(view);
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
		}

		void addFootView(View view) {
			fitWidth(view);
			mFootViews.add(view);
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
		}

		/**
		 * Removes every header view.
		 */
		public void removeHeaderView() {
			if (mHeaderViews.isEmpty()) {
				return;
			}
			mHeaderViews.clear();
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
		}

		@Override
		public void setAdapter(Adapter adapter) {
			if (adapter instanceof RecyclerWrapAdapter) {
				// The wrap adapter counts its own rows, so it wraps itself.
				((RecyclerWrapAdapter) adapter).addView(mHeaderViews, mFootViews, adapter);
			}
			super.setAdapter(adapter);
		}

		private static void fitWidth(View view) {
			if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
				view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
		}
	}
}

/*
 * Wraps a ListView that it creates inside a swipe refresh layout, and adds a footer holding a
 * load-more indicator and an empty-state text. Scroll events from the list drive loading more: the
 * indicator is shown and OnLoadMoreListener is called when the caller has said more data exists,
 * the footer has become the last visible position, and no refresh or load is under way. Whether a
 * load is running is read from the indicator's visibility, and any setRefreshing call hides it, so
 * callers end a load with setRefreshing(false). Scroll events are always passed on to the listener
 * set through setOnScrollListener.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

/**
 * 下拉刷新，上拉加载更多
 * 
 *
 */
public class SwipeListView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private ListView mListView;
	private AbsListView.OnScrollListener mOnScrollListener;
	
	private LinearLayout mLayoutMore;
	private TextView mTvEmpty;
	
	/**
	 * Set by the caller; while it is false, no load more is triggered.
	 */
	private boolean mHasMore = false;
	
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
	
	public SwipeListView(Context context) {
		super(context);
		initView(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}
	
	private void initView(Context context){
		setColorSchemeResources(R.color.color_theme,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
		
		mListView = new ListView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(params);
		mListView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		mListView.setDivider(getResources().getDrawable(R.drawable.transparent));		
		mListView.setSelector(android.R.color.transparent);
		mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		
		View footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		mLayoutMore = (LinearLayout)footerView.findViewById(R.id.layout_more);
		mTvEmpty = (TextView)footerView.findViewById(R.id.tv_empty);
		mListView.addFooterView(footerView);
		mListView.setOnScrollListener(this);
		
		addView(mListView);
	}
	
	/**
	 * Only the two parts of the footer take the background; the layout itself is unchanged.
	 */
	public void setBackgroundResource(int resId){
		mLayoutMore.setBackgroundResource(resId);
		mTvEmpty.setBackgroundResource(resId);
	}
	
	public void setAdapter(ListAdapter adapter) {
		if(mListView !=null){
			mListView.setAdapter(adapter);
		}
	}
	
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}
	
	@Override
	public void setRefreshing(boolean refreshing) {
		// Either value hides the load-more footer: with true the superclass is already refreshing,
		// so toggleLoadFooter falls through to GONE.
		super.setRefreshing(refreshing);
		//下拉时去掉
		toggleLoadFooter(refreshing);
	}
	
	private OnLoadMoreListener mOnLoadMoreListener;
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount, so the last visible position equals totalItemCount
		// - 1 once the footer shows; requiring it to be above 0 skips a list whose only row is the
		// footer. After that the visible indicator blocks repeat calls on later scroll events.
		if (mHasMore && 
				mTvEmpty.getVisibility() != View.VISIBLE &&
				!isRefreshing() && !isLoadingMore() &&
				view.getLastVisiblePosition() == (totalItemCount - 1) &&
				view.getLastVisiblePosition() > 0){
			if(mOnLoadMoreListener != null) {
				toggleLoadFooter(true);
				mOnLoadMoreListener.onLoadMore();
			}		
		}
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mOnScrollListener != null){
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	private void toggleLoadFooter(boolean visible) {
		if(visible && !isRefreshing()){
			mLayoutMore.setVisibility(View.VISIBLE);
		} else {
			mLayoutMore.setVisibility(View.GONE);
		}
	}
	
	public void toggleEmptyFooter(boolean visible){
		if (visible) {
			// Showing the empty text also stops further load more, because onScroll checks its
			// visibility.
			mLayoutMore.setVisibility(View.GONE);
			mTvEmpty.setVisibility(View.VISIBLE);
		} else {
			mTvEmpty.setVisibility(View.GONE);
		}
	}

	public ListView getListView() {
		return mListView;
	}
	
	/**
	 * Footer visibility doubles as the flag that a load is in progress.
	 */
	private boolean isLoadingMore() {
		return mLayoutMore.getVisibility() == View.VISIBLE;
	}
	
}

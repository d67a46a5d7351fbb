package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.module.news.adapter.TabAdapter;
import com.lorsanex.cloudread.view.BaseSlidingTabLayout;

/**
 * The news channel bar. Its tabs come from a TabAdapter (one per pager page) and keep their own
 * widths. The owner follows the pager itself and moves the strip through getTabStrip() and
 * scrollToTab; a tap on a tab selects its page.
 */
public class SlidingTabLayout extends BaseSlidingTabLayout {

	private TabAdapter mTabAdapter;

	public SlidingTabLayout(Context context) {
		super(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the source of the tab views; they are built by the next setViewPager call.
	 */
	public void setAdapter(TabAdapter adapter, int index) {
		mTabAdapter = adapter;
	}

	/**
	 * Rebuilds the tabs for the pager's current adapter and puts the indicator on index.
	 */
	public void setViewPager(ViewPager viewPager, int index) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = mTabAdapter != null ? mTabAdapter.getView(i, mTabStrip) : null;
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
				((TextView) tabView).setText(adapter.getPageTitle(i));
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(position);
					}
				}
			});
			ViewGroup.LayoutParams params = tabView.getLayoutParams();
			if (params == null || params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				// In a scrolling strip every tab is as wide as its title.
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			mTabStrip.addView(tabView, params);
		}
		if (index >= 0 && index < adapter.getCount() && viewPager.getCurrentItem() != index) {
			viewPager.setCurrentItem(index, false);
		}
		mTabStrip.onViewPagerPageChanged(index, 0f);
		scrollToTab(index, 0);
	}

	/**
	 * Marks one tab selected or not; the adapter recolours its title.
	 */
	public void setSelect(int position, boolean isSelect) {
		if (position < 0 || position >= mTabStrip.getChildCount()) {
			return;
		}
		mTabStrip.getChildAt(position).setSelected(isSelect);
		if (mTabAdapter != null) {
			mTabAdapter.setViewChange(position, isSelect);
		}
	}

	public SlidingTabStrip getTabStrip() {
		return mTabStrip;
	}
}

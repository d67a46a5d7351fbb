package com.lorsanex.cloudread.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.module.news.view.SlidingTabStrip;

/**
 * A horizontally scrolling row of tabs bound to a ViewPager: one tab per page, titled with the
 * adapter's page title, an indicator under the current page that follows the pager's drag, and a
 * tap on a tab selects its page. The news channel bar (module.news.view.SlidingTabLayout) builds
 * on it with tabs of its own.
 */
public class BaseSlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the indicator and divider colours for each tab position.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 16;
	private static final int TAB_VIEW_TEXT_SIZE_SP = 14;

	private final int mTitleOffset;

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;

	private boolean mHasTextColors = false;
	private int mSelectedTextColor;
	private int mDefaultTextColor;

	protected ViewPager mViewPager;
	protected final SlidingTabStrip mTabStrip;
	private final InternalViewPagerListener mPageListener = new InternalViewPagerListener();

	public BaseSlidingTabLayout(Context context) {
		this(context, null);
	}

	public BaseSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The strip is stretched to the width of this view, so a few tabs share the whole width.
		setFillViewport(true);
		mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
		mTabStrip = new SlidingTabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.setCustomTabColorizer(tabColorizer);
	}

	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	public void setDividerColors(int... colors) {
		mTabStrip.setDividerColors(colors);
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		mHasTextColors = true;
		updateTabTextColors();
	}

	public void setDefaultTextColor(int color) {
		mDefaultTextColor = color;
		mHasTextColors = true;
		updateTabTextColors();
	}

	/**
	 * Tabs are inflated from layoutResId; textViewId names the title inside it, or 0 when the
	 * layout's root is the TextView itself.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * Builds one tab per page of the pager's current adapter and follows its page changes. Call
	 * it after the adapter is set.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageListener);
			populateTabStrip();
			int current = viewPager.getCurrentItem();
			mTabStrip.onViewPagerPageChanged(current, 0f);
			updateTabTextColors();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				if (mTabViewTextViewId != 0) {
					tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
				}
			}
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}
			if (tabTitleView == null && tabView instanceof TextView) {
				tabTitleView = (TextView) tabView;
			}
			if (tabTitleView != null) {
				tabTitleView.setText(adapter.getPageTitle(i));
			}
			tabView.setOnClickListener(new TabClickListener(i));
			// Tabs share the strip's width equally.
			mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}

	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	/**
	 * Scrolls the strip so the tab sits near the left edge, shifted by positionOffset pixels.
	 */
	public void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			if (tabIndex > 0 || positionOffset > 0) {
				// Leaves part of the previous tab visible.
				targetScrollX -= mTitleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	private void updateTabTextColors() {
		if (!mHasTextColors || mViewPager == null) {
			return;
		}
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			View tabView = mTabStrip.getChildAt(i);
			TextView title = null;
			if (mTabViewTextViewId != 0) {
				title = (TextView) tabView.findViewById(mTabViewTextViewId);
			}
			if (title == null && tabView instanceof TextView) {
				title = (TextView) tabView;
			}
			if (title != null) {
				title.setTextColor(i == current ? mSelectedTextColor : mDefaultTextColor);
			}
			tabView.setSelected(i == current);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = mTabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selectedTitle = mTabStrip.getChildAt(position);
			int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			// A tap (no drag) moves the indicator here; a drag has already moved it.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			updateTabTextColors();
		}
	}

	private class TabClickListener implements OnClickListener {
		private final int mPosition;

		TabClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mPosition);
			}
		}
	}
}

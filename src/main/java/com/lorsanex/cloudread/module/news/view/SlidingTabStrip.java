/*
 * Holds a horizontal row of tab views and paints the selection indicator and the dividers itself.
 * The owner calls onViewPagerPageChanged with the pager position and offset. onDraw then draws the
 * indicator along the bottom edge, moving its edges and colour between the current tab and the
 * next one. Colours come from the custom TabColorizer when one is set, otherwise from
 * SimpleTabColorizer, which cycles through colour arrays. Setting plain colours discards the
 * custom colorizer.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsanex.cloudread.view.BaseSlidingTabLayout;

/**
 * The row of tabs inside a tab layout. It draws the selected-tab indicator under the current tab,
 * sliding it towards the next tab while the pager is dragged, and optional dividers between tabs.
 */
public class SlidingTabStrip extends LinearLayout {

	private static final int INDICATOR_THICKNESS_DIPS = 3;
	private static final int DIVIDER_THICKNESS_DIPS = 1;
	private static final float DIVIDER_HEIGHT = 0.5f;
	private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

	private final int mIndicatorThickness;
	private final Paint mIndicatorPaint;
	private final Paint mDividerPaint;

	private int mSelectedPosition;
	private float mSelectionOffset;

	private BaseSlidingTabLayout.TabColorizer mCustomTabColorizer;
	private final SimpleTabColorizer mDefaultTabColorizer = new SimpleTabColorizer();

	public SlidingTabStrip(Context context) {
		this(context, null);
	}

	public SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, a strip with no background would skip onDraw, and neither the indicator
		// nor the dividers would appear.
		setWillNotDraw(false);
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		// For example, at density 3 the indicator is 9px thick.
		mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
		mIndicatorPaint = new Paint();
		mDividerPaint = new Paint();
		mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
		mDefaultTabColorizer.setIndicatorColors(DEFAULT_INDICATOR_COLOR);
		mDefaultTabColorizer.setDividerColors(Color.TRANSPARENT);
	}

	public void setCustomTabColorizer(BaseSlidingTabLayout.TabColorizer customTabColorizer) {
		mCustomTabColorizer = customTabColorizer;
		invalidate();
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Setting plain colours drops any custom colorizer.
		mCustomTabColorizer = null;
		mDefaultTabColorizer.setIndicatorColors(colors);
		invalidate();
	}

	public void setDividerColors(int... colors) {
		// Like setSelectedIndicatorColors, this drops the custom colorizer, so its indicator
		// colours are lost too.
		mCustomTabColorizer = null;
		mDefaultTabColorizer.setDividerColors(colors);
		invalidate();
	}

	/**
	 * Moves the indicator: position is the page on the left, positionOffset (0..1) how far the
	 * pager has moved towards the next page.
	 */
	public void onViewPagerPageChanged(int position, float positionOffset) {
		mSelectedPosition = position;
		mSelectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int height = getHeight();
		final int childCount = getChildCount();
		final BaseSlidingTabLayout.TabColorizer tabColorizer = mCustomTabColorizer != null
				? mCustomTabColorizer : mDefaultTabColorizer;

		// A position outside the tab range, such as a stale index after tabs are removed, draws no
		// indicator.
		if (childCount > 0 && mSelectedPosition >= 0 && mSelectedPosition < childCount) {
			View selectedTitle = getChildAt(mSelectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(mSelectedPosition);

			// The last tab has no next tab, so the indicator does not slide there.
			if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
				if (color != nextColor) {
					// At offset 0.25 the colour is a quarter of the way towards the next tab's
					// colour.
					color = blendColors(nextColor, color, mSelectionOffset);
				}
				View nextTitle = getChildAt(mSelectedPosition + 1);
				// For example, with left 0, the next tab's left at 200 and offset 0.25, the
				// indicator's left edge is 50.
				left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
			}

			mIndicatorPaint.setColor(color);
			canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
		}

		// Dividers between the tabs, half the strip's height, centred.
		final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);
		final int separatorTop = (height - dividerHeightPx) / 2;
		for (int i = 0; i < childCount - 1; i++) {
			int dividerColor = tabColorizer.getDividerColor(i);
			// The default divider colour is transparent, so no dividers appear until
			// setDividerColors is given visible colours.
			if (Color.alpha(dividerColor) == 0) {
				continue;
			}
			View child = getChildAt(i);
			mDividerPaint.setColor(dividerColor);
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
					separatorTop + dividerHeightPx, mDividerPaint);
		}
	}

	/**
	 * Mixes two colours: ratio 1 gives color1, ratio 0 gives color2.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		// Channels are truncated and alpha is dropped, because Color.rgb gives an opaque colour.
		// For example, red 255 and 0 at ratio 0.5 give 127.
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	/**
	 * Cycles through the given colours by tab position.
	 */
	private static class SimpleTabColorizer implements BaseSlidingTabLayout.TabColorizer {
		private int[] mIndicatorColors;
		private int[] mDividerColors;

		@Override
		public int getIndicatorColor(int position) {
			// With three colours, position 5 uses index 2.
			return mIndicatorColors[position % mIndicatorColors.length];
		}

		@Override
		public int getDividerColor(int position) {
			return mDividerColors[position % mDividerColors.length];
		}

		void setIndicatorColors(int... colors) {
			mIndicatorColors = colors;
		}

		void setDividerColors(int... colors) {
			mDividerColors = colors;
		}
	}
}

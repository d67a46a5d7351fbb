/*
 * Draws the adapter's items as rows around mCurrentItem, all moved by mScrollOffset, so the
 * wheel's position is the current item plus an offset that scrollItems keeps within half a row.
 * Drags go from the GestureDetector straight to scrollItems. Flings and the settling animation
 * (justify) run on mScroller, whose positions computeScroll turns into deltas for scrollItems. A
 * finished fling leads to justify, and a finished justify zeroes the offset. Index changes go
 * through setCurrentItem, which alone notifies the listeners.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items of a WheelAdapter in a column, the current one in the middle
 * between two lines. Dragging or flinging turns the wheel, which then settles on an item; with
 * setCyclic(true) the last item is followed by the first again. Each change of the current item
 * is reported to the OnWheelChangedListeners.
 */
public class WheelView extends View {

	public interface WheelAdapter {
		/** number of items */
		public int getItemsCount();

		/** text of the item at index */
		public String getItem(int index);

		/** length of the longest item in characters, or 0 when unknown */
		public int getMaximumLength();
	}

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float TEXT_SIZE_SP = 18;
	private static final int CURRENT_COLOR = 0xFF333333;
	private static final int ITEM_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFCCCCCC;
	/**
	 * Duration of the settling scroll in milliseconds, as Scroller.startScroll takes it.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean mCyclic = false;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	/**
	 * Row pitch: with 18sp at density 2 the text is 36px, so rows are (int) 79.2 = 79px apart.
	 */
	private final int mItemHeight;

	/** How far the items are moved down from their resting place, in pixels. */
	private float mScrollOffset = 0;
	private final Scroller mScroller;
	/**
	 * Scroller positions are absolute from 0, so this holds the previous one to turn each frame
	 * into a delta.
	 */
	private int mLastScrollY;
	/**
	 * Tells computeScroll whether the finished scroll was a settle (zero the offset) or a fling
	 * (settle next).
	 */
	private boolean mJustifying = false;
	private final GestureDetector mGestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics()));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(LINE_COLOR);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mItemHeight = (int) (mTextPaint.getTextSize() * 2.2f);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling or settle, so the finger takes over the wheel
				// where it is.
				mScroller.forceFinished(true);
				mJustifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is old minus new position, so the negation gives the finger's
				// movement, positive downwards.
				scrollItems(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				mJustifying = false;
				// The fling starts from 0 with nearly unlimited bounds; the ends of a non-cyclic
				// wheel are enforced by scrollItems reporting a clamp.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScrollOffset = 0;
		// With an empty adapter this calls setCurrentItem(-1), which returns at once, so
		// mCurrentItem keeps its old value.
		if (mCurrentItem >= getItemsCount()) {
			setCurrentItem(getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// Wraps both ways: with 5 items, -1 gives (-1 + 5) % 5 = 4 and 7 gives (2 + 5) % 5 =
			// 2.
			index = ((index % count) + count) % count;
		}
		// Listeners hear only real changes; the redraw happens either way.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter != null ? mAdapter.getItemsCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		float maxText = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = mAdapter.getItem(i);
			if (item != null) {
				maxText = Math.max(maxText, mTextPaint.measureText(item));
			}
		}
		// One row height is added as horizontal margin around the widest text.
		width += (int) maxText + mItemHeight;
		int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
		if (count == 0) {
			return;
		}

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative and descent positive, so this shift puts the text's middle on y.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side, so rows sliding in at the edges are drawn: 5 visible items
		// draw indices -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= count) {
				if (!mCyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * mItemHeight + mScrollOffset;
			float distance = Math.abs(y - centerY) / mItemHeight;
			mTextPaint.setColor(distance < 0.5f ? CURRENT_COLOR : ITEM_COLOR);
			// Items fade towards the top and bottom edges.
			int alpha = (int) (255 * Math.max(0.2f, 1f - distance / (half + 0.5f)));
			// setColor also resets alpha, so alpha must follow it. With half 3, a row one item
			// away gets 255 × (1 − 1/3.5) = 182, never below 51.
			mTextPaint.setAlpha(alpha);
			canvas.drawText(text, centerX, y + baselineShift, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// The detector sees ACTION_UP first, so a fling it starts leaves the scroller running and
		// computeScroll settles later; otherwise the wheel settles now.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (down when positive), stepping the current item each time
	 * an item passes the middle. Returns true when an end of a non-cyclic wheel stopped it.
	 */
	private boolean scrollItems(float delta) {
		int count = getItemsCount();
		if (count == 0) {
			// Reporting a clamp stops any fling on an empty wheel.
			return true;
		}
		boolean clamped = false;
		mScrollOffset += delta;
		// With 80px rows an offset of 50 exceeds 40, so it becomes -30 and the previous item
		// becomes current.
		while (mScrollOffset > mItemHeight / 2f) {
			if (!mCyclic && mCurrentItem == 0) {
				break;
			}
			mScrollOffset -= mItemHeight;
			setCurrentItem(mCurrentItem - 1);
		}
		while (mScrollOffset < -mItemHeight / 2f) {
			if (!mCyclic && mCurrentItem == count - 1) {
				break;
			}
			mScrollOffset += mItemHeight;
			setCurrentItem(mCurrentItem + 1);
		}
		if (!mCyclic) {
			// The ends cannot be pulled further than half an item.
			if (mCurrentItem == 0 && mScrollOffset > mItemHeight / 2f) {
				mScrollOffset = mItemHeight / 2f;
				clamped = true;
			} else if (mCurrentItem == count - 1 && mScrollOffset < -mItemHeight / 2f) {
				mScrollOffset = -mItemHeight / 2f;
				clamped = true;
			}
		}
		invalidate();
		return clamped;
	}

	/**
	 * Lets the wheel settle with the current item in the middle.
	 */
	private void justify() {
		// Less than a pixel off is snapped without animating.
		if (Math.abs(mScrollOffset) < 1) {
			mScrollOffset = 0;
			invalidate();
			return;
		}
		mLastScrollY = 0;
		mJustifying = true;
		// Scrolls by the opposite of the offset; the int cast drops the fraction, which the finish
		// in computeScroll clears.
		mScroller.startScroll(0, 0, 0, (int) -mScrollOffset, JUSTIFY_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// Feeds only the movement since the last frame, since scrollItems adds to the offset.
			boolean clamped = scrollItems(y - mLastScrollY);
			mLastScrollY = y;
			if (clamped) {
				// A fling ran into an end of a non-cyclic wheel.
				mScroller.forceFinished(true);
			}
			if (mScroller.isFinished()) {
				// A finished settle zeroes what the rounded scroll left; a finished or clamped
				// fling starts the settle.
				if (mJustifying) {
					mJustifying = false;
					mScrollOffset = 0;
					invalidate();
				} else {
					justify();
				}
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}

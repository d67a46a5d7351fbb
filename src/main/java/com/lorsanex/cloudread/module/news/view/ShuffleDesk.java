/*
 * Places each button by its position in mSelected or mUnselected, so changes to those lists are
 * followed by requestLayout and onLayout re-places all buttons, sliding the ones that moved. Taps
 * move a button between the lists; a drag reorders mSelected as the finger crosses slots and
 * scrolls the parent ScrollView near its edges. Callers set both lists, then call InitDatas and
 * initView; getButtons writes the outcome into each Section.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * 频道编辑桌面: the subscribed channels on top, the other channels below, both as grids of
 * MovableButtons. A tap moves a channel to the other grid; a long press on a subscribed channel
 * lets it be dragged to a new place. Fixed channels stay where they are. getButtons hands back
 * all channels with their new order and subscription.
 */
public class ShuffleDesk extends ViewGroup {
	private static final int COLUMNS = 4;
	private static final String SELECTED_TITLE = "我的栏目  点击移除，长按拖动排序";
	private static final String UNSELECTED_TITLE = "点击添加栏目";

	private final ScrollView mScroller;
	private ArrayList<MovableButton> mSelected = new ArrayList<MovableButton>();
	private ArrayList<MovableButton> mUnselected = new ArrayList<MovableButton>();

	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mGap;
	private final int mCellHeight;
	private final int mTitleHeight;
	private final int mTouchSlop;
	private final int mScrollEdge;
	private int mCellWidth;
	private int mSelectedTop;
	private int mUnselectedTitleTop;
	private int mUnselectedTop;
	private int mTotalHeight;
	/**
	 * False until a layout pass with children, so the first layout places buttons without sliding
	 * them in from 0, 0.
	 */
	private boolean mLaidOut = false;

	// touch and drag state
	private MovableButton mTouched;
	/**
	 * Non-null only between startDrag and endDrag.
	 */
	private MovableButton mDragging;
	private float mDownX, mDownY, mLastX, mLastY;
	/**
	 * Finger offset inside the button at drag start, so the button does not jump to put its corner
	 * under the finger.
	 */
	private float mGrabDx, mGrabDy;
	private boolean mMoved;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			// Rechecked on firing, since the finger may have passed the slop meanwhile.
			if (mTouched != null && !mMoved && canMove(mTouched)) {
				startDrag(mTouched);
			}
		}
	};

	public ShuffleDesk(Context context, ScrollView scroller) {
		super(context);
		mScroller = scroller;
		setWillNotDraw(false);
		// Needed for getChildDrawingOrder to be consulted at all.
		setChildrenDrawingOrderEnabled(true);
		mGap = dip(10);
		mCellHeight = dip(36);
		mTitleHeight = dip(40);
		mScrollEdge = dip(48);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTitlePaint.setColor(Color.parseColor("#666666"));
		mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setSelectedButtons(ArrayList<MovableButton> buttons) {
		// Kept by reference, so taps and drags change the caller's list until InitDatas swaps in a
		// new one.
		mSelected = buttons != null ? buttons : new ArrayList<MovableButton>();
	}

	public void setUnselectedButtons(ArrayList<MovableButton> buttons) {
		mUnselected = buttons != null ? buttons : new ArrayList<MovableButton>();
	}

	/**
	 * Runs once the desk has its width: sizes the grid cells and puts the fixed channels first.
	 */
	public void InitDatas() {
		computeCells(getWidth());
		// Stable split: A, F1, B, F2 with F fixed becomes F1, F2, A, B. fixedCount counts only a
		// leading fixed run, which this ensures.
		ArrayList<MovableButton> ordered = new ArrayList<MovableButton>();
		for (MovableButton btn : mSelected) {
			if (!canMove(btn)) {
				ordered.add(btn);
			}
		}
		for (MovableButton btn : mSelected) {
			if (canMove(btn)) {
				ordered.add(btn);
			}
		}
		mSelected = ordered;
	}

	/**
	 * Puts the buttons on the desk.
	 */
	public void initView() {
		// Clearing first avoids addView rejecting buttons that already have this desk as parent.
		removeAllViews();
		for (MovableButton btn : mSelected) {
			addView(btn);
		}
		for (MovableButton btn : mUnselected) {
			addView(btn);
		}
		requestLayout();
	}

	/**
	 * All channels, subscribed ones first, each with its subscription and its place as order.
	 */
	public ArrayList<MovableButton> getButtons() {
		ArrayList<MovableButton> all = new ArrayList<MovableButton>();
		int order = 0;
		// Orders run across both lists, e.g. 0 to 2 subscribed and 3 to 4 not. Every button needs
		// a Section here, unlike in canMove.
		for (MovableButton btn : mSelected) {
			btn.getSection().setSubscribed(true);
			btn.getSection().setOrder(order++);
			all.add(btn);
		}
		for (MovableButton btn : mUnselected) {
			btn.getSection().setSubscribed(false);
			btn.getSection().setOrder(order++);
			all.add(btn);
		}
		return all;
	}

	private boolean canMove(MovableButton btn) {
		return btn.getSection() == null || !btn.getSection().isFixed();
	}

	private int fixedCount() {
		int count = 0;
		while (count < mSelected.size() && !canMove(mSelected.get(count))) {
			count++;
		}
		return count;
	}

	private static int rows(int count) {
		// Ceiling division with at least one row, so an empty grid still reserves space: 0 gives
		// 1, 5 gives 2.
		return Math.max(1, (count + COLUMNS - 1) / COLUMNS);
	}

	private void computeCells(int width) {
		// Without a width the previous sizes are kept.
		if (width <= 0) {
			return;
		}
		// Five gaps per row: at 1080 px with 30 px gaps a cell is (1080 - 150) / 4 = 232. With 108
		// px cells and 120 px titles, 6 and 3 channels give a height of 120 + 276 + 120 + 138 + 30
		// = 684.
		mCellWidth = (width - mGap * (COLUMNS + 1)) / COLUMNS;
		mSelectedTop = mTitleHeight;
		mUnselectedTitleTop = mSelectedTop + rows(mSelected.size()) * (mCellHeight + mGap);
		mUnselectedTop = mUnselectedTitleTop + mTitleHeight;
		mTotalHeight = mUnselectedTop + rows(mUnselected.size()) * (mCellHeight + mGap) + mGap;
	}

	private int slotLeft(int index) {
		return mGap + (index % COLUMNS) * (mCellWidth + mGap);
	}

	private int slotTop(int gridTop, int index) {
		return gridTop + (index / COLUMNS) * (mCellHeight + mGap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		computeCells(width);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, mCellWidth), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, resolveSize(mTotalHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		computeCells(r - l);
		// Slots come from list index, not child index, so reordering a list is enough to move
		// buttons.
		for (int i = 0; i < mSelected.size(); i++) {
			place(mSelected.get(i), slotLeft(i), slotTop(mSelectedTop, i));
		}
		for (int i = 0; i < mUnselected.size(); i++) {
			place(mUnselected.get(i), slotLeft(i), slotTop(mUnselectedTop, i));
		}
		mLaidOut = getChildCount() > 0;
	}

	/**
	 * Lays a button out in its slot; a button that changed place slides there from where it was.
	 * The dragged button follows the finger instead.
	 */
	private void place(MovableButton btn, int left, int top) {
		if (btn == mDragging) {
			btn.layout(dragLeft(), dragTop(), dragLeft() + mCellWidth, dragTop() + mCellHeight);
			return;
		}
		int oldLeft = btn.getLeft();
		int oldTop = btn.getTop();
		boolean animate = mLaidOut && btn.getWidth() > 0 && (oldLeft != left || oldTop != top);
		btn.layout(left, top, left + mCellWidth, top + mCellHeight);
		if (animate) {
			// Starts the button where it was shown, counting any running slide, then animates to
			// zero: a move from left 30 to 292 starts at -262.
			btn.setTranslationX(oldLeft + btn.getTranslationX() - left);
			btn.setTranslationY(oldTop + btn.getTranslationY() - top);
			btn.animate().translationX(0).translationY(0).setDuration(200).start();
		}
	}

	private int dragLeft() {
		return (int) (mLastX - mGrabDx);
	}

	private int dragTop() {
		return (int) (mLastY - mGrabDy);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The dragged button is drawn last, above the others.
		int dragged = mDragging != null ? indexOfChild(mDragging) : -1;
		if (dragged < 0) {
			return i;
		}
		// Five children with the dragged one at index 1 draw as 0, 2, 3, 4, 1.
		if (i == childCount - 1) {
			return dragged;
		}
		return i >= dragged ? i + 1 : i;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float baseline = mTitleHeight * 0.65f;
		canvas.drawText(SELECTED_TITLE, mGap, baseline, mTitlePaint);
		canvas.drawText(UNSELECTED_TITLE, mGap, mUnselectedTitleTop + baseline, mTitlePaint);
	}

	private MovableButton buttonAt(float x, float y) {
		// Uses layout bounds, not translation, so during a slide a touch hits the button's new
		// slot.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child instanceof MovableButton && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return (MovableButton) child;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mMoved = false;
			mTouched = buttonAt(x, y);
			// Only movable subscribed buttons arm a long press; others still get taps.
			if (mTouched != null && mSelected.contains(mTouched) && canMove(mTouched)) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			mLastX = x;
			mLastY = y;
			if (mDragging != null) {
				dragTo(x, y);
			} else if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				mMoved = true;
				removeCallbacks(mLongPress);
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (mDragging != null) {
				endDrag();
			} else if (!mMoved && mTouched != null && buttonAt(x, y) == mTouched) {
				toggle(mTouched);
			}
			mTouched = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragging != null) {
				endDrag();
			}
			mTouched = null;
			return true;
		default:
			return true;
		}
	}

	/**
	 * A tap unsubscribes a subscribed channel (to the head of the other grid) or subscribes one
	 * (at the end of the subscribed grid). Fixed channels ignore taps.
	 */
	private void toggle(MovableButton btn) {
		if (mSelected.contains(btn)) {
			if (!canMove(btn)) {
				return;
			}
			mSelected.remove(btn);
			mUnselected.add(0, btn);
		} else if (mUnselected.contains(btn)) {
			mUnselected.remove(btn);
			mSelected.add(btn);
		}
		requestLayout();
		invalidate();
	}

	private void startDrag(MovableButton btn) {
		mDragging = btn;
		// Uses the latest down or move point, since the long press fires without an event.
		mGrabDx = mLastX - btn.getLeft();
		mGrabDy = mLastY - btn.getTop();
		btn.animate().cancel();
		btn.setTranslationX(0);
		btn.setTranslationY(0);
		btn.setScaleX(1.1f);
		btn.setScaleY(1.1f);
		btn.setAlpha(0.8f);
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		// While dragging, vertical moves must not scroll the page.
		if (mScroller != null) {
			mScroller.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	private void dragTo(float x, float y) {
		mDragging.layout(dragLeft(), dragTop(), dragLeft() + mCellWidth, dragTop() + mCellHeight);
		int target = targetIndex(x, y);
		int current = mSelected.indexOf(mDragging);
		if (target != current) {
			mSelected.remove(mDragging);
			// Reinserting shifts the buttons between the two indexes by one slot, and the next
			// layout slides them.
			mSelected.add(target, mDragging);
			requestLayout();
		}
		// Runs only on move events, so scrolling pauses while the finger rests near an edge.
		autoScroll(y);
	}

	/**
	 * Slot of the subscribed grid under the finger, never before the fixed channels.
	 */
	private int targetIndex(float x, float y) {
		int last = mSelected.size() - 1;
		// Half a gap of shift puts column borders mid-gap. With the sizes above, x 400 and y 300
		// give column 1, row 1, index 5; the clamp keeps the result between the fixed run and the
		// last slot.
		int col = (int) ((x - mGap / 2f) / (mCellWidth + mGap));
		col = Math.max(0, Math.min(COLUMNS - 1, col));
		int row = (int) Math.floor((y - mSelectedTop) / (float) (mCellHeight + mGap));
		int index = row < 0 ? 0 : row * COLUMNS + col;
		return Math.max(fixedCount(), Math.min(last, index));
	}

	/**
	 * Scrolls the page when the finger is near its top or bottom edge.
	 */
	private void autoScroll(float y) {
		if (mScroller == null) {
			return;
		}
		// Subtracts the scroll offset to place y inside the visible area; each step is a third of
		// a cell.
		float visibleY = y - mScroller.getScrollY();
		if (visibleY < mScrollEdge) {
			mScroller.scrollBy(0, -mCellHeight / 3);
		} else if (visibleY > mScroller.getHeight() - mScrollEdge) {
			mScroller.scrollBy(0, mCellHeight / 3);
		}
	}

	private void endDrag() {
		MovableButton btn = mDragging;
		// Cleared before requestLayout so place slides the button from the finger back to its
		// slot.
		mDragging = null;
		btn.setScaleX(1f);
		btn.setScaleY(1f);
		btn.setAlpha(1f);
		requestLayout();
		invalidate();
	}
}

/*
 * Lays out rows in onLayout from a target scroll position, mNextX, that drags and a Scroller move.
 * Each pass takes dx from the last laid-out position, recycles children gone past either edge,
 * fills new rows from the adapter on both sides, and places them from mDisplayOffset. A data
 * change sets a flag so the next layout rebuilds rows at the same position, an invalidation resets
 * everything, and a running fling keeps posting layout passes until it stops.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its rows out from left to right and scrolls sideways (drag and fling). Rows
 * that leave the screen are recycled as convertViews; a tap on a row goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the row left of the first child (-1 before the first row). */
	private int mLeftViewIndex = -1;
	/** Adapter position of the row right of the last child. */
	private int mRightViewIndex = 0;
	/**
	 * Scroll position of the last layout; mNextX is the one the next layout moves to, and their
	 * difference is the shift applied to the children.
	 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Largest scroll position; unknown until the last row is measured, so it stays at MAX_VALUE
	 * until fillListRight sets it.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child, zero or negative when that child is partly scrolled off
	 * the left edge.
	 */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;

	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Views removed during layout, handed back to getView as convertView; onMeasure borrows one
	 * and puts it back.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private final int mTouchSlop;
	private float mDownX;
	private final Rect mHitRect = new Rect();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The flag is set here and cleared in the synchronized onLayout, so both hold the same
			// lock.
			synchronized (HorizontalListView.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, which keeps the scroll position, this drops every row and scrolls
			// back to the start.
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A finger going down stops a running fling, so a touch catches the list in place.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				synchronized (HorizontalListView.this) {
					// distanceX is old minus new finger x, so dragging left by 20px adds 20 and
					// shows rows further right.
					mNextX += (int) distanceX;
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				synchronized (HorizontalListView.this) {
					// The velocity is negated because a leftward fling (negative velocityX) must
					// raise the scroll position; the fling is kept within 0 and mMaxX.
					mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mHitRect);
					if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
						// Child i shows adapter row mLeftViewIndex + 1 + i: with mLeftViewIndex 2,
						// the child at i = 2 is row 5.
						int position = mLeftViewIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	private synchronized void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Views kept from the old adapter are not handed to the new one, so the queue is emptied
		// before the reset.
		mRemovedViewQueue.clear();
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// no selection in this list
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Without a fixed height the list is as high as its first row.
			View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The measured row goes back into the queue, so this measure pass leaves no extra view
			// behind and the next getView can reuse it.
			mRemovedViewQueue.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				// Under AT_MOST the parent's limit caps the result: a 120px row with 8px of
				// padding on each side in a 100px limit measures 100.
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Rows without layout params size their width to content and fill the list's height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// The room for a row is the list's height minus its vertical padding; its width is at most
		// the list's width unless the row asks for a fixed width.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int heightSpec;
		if (params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// The old children are removed without going into the recycle queue, and the old position
		// becomes the target so the refilled list shows where it was.
		if (mDataChanged) {
			// Rebuilds the rows at the same scroll position.
			int oldCurrentX = mCurrentX;
			mLeftViewIndex = -1;
			mRightViewIndex = 0;
			mDisplayOffset = 0;
			mCurrentX = 0;
			mNextX = 0;
			mMaxX = Integer.MAX_VALUE;
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// While a fling runs, the Scroller supplies this pass's target position.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// The target is clamped into 0..mMaxX, and reaching either end also stops the fling.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Removal comes before filling so the freed views can be reused, and positioning comes
		// last so it places the final set of children.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		if (!mScroller.isFinished()) {
			// An unfinished fling needs another pass; posting the request runs it after the
			// current layout pass ends.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		// The edges are read before the children move, so the fill loops add dx to see where each
		// edge will land.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		// With width 300, a right edge at 250 and dx -60, the edge lands at 190, so rows are added
		// until it reaches 300 or the adapter runs out.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// mMaxX is the scroll position at which the last row's right edge meets the list's
			// right side: scrolled 100, edge at 500 and width 300 give 300.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// The last row is in: the list cannot scroll further than this.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// Each row added on the left moves mDisplayOffset left by its width, so the new first
			// child starts there.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A row whose right edge will be at or left of 0 after the shift is recycled, and its
		// width moves mDisplayOffset right so the next child takes its place as first.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		// On the right, a row whose left edge will be at or past the width is recycled and
		// mRightViewIndex steps back so that row is fetched again later.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// Every child moves by the same dx: for dx -30 a first child at -10 moves to -40 and
			// the rest follow by width.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			int top = getPaddingTop();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mGesture.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a sideways move past the touch slop is taken from the rows; taps and shorter
			// moves still reach them.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				// A sideways drag belongs to this list, not to its rows or parents.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		// Every event is consumed so the detector sees the whole gesture, including the up that
		// makes a tap.
		return true;
	}
}

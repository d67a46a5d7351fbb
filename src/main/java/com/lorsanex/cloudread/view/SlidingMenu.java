package com.lorsanex.cloudread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 侧拉菜单: a centre view lying over a left and a right menu. Dragging the centre sideways
 * uncovers one menu (up to MENU_RATIO of the width); on release it snaps open or shut. Each side
 * can be switched off with setCanSliding.
 */
public class SlidingMenu extends RelativeLayout {

	private static final float MENU_RATIO = 0.8f;
	private static final int SNAP_DURATION = 250;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;

	private boolean mCanSlideLeft = true;
	private boolean mCanSlideRight = true;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setLeftView(View view) {
		if (mLeftView != null) {
			removeView(mLeftView);
		}
		mLeftView = view;
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		view.setVisibility(View.INVISIBLE);
		// Menus stay under the centre view.
		addView(view, 0, params);
	}

	public void setRightView(View view) {
		if (mRightView != null) {
			removeView(mRightView);
		}
		mRightView = view;
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		view.setVisibility(View.INVISIBLE);
		addView(view, 0, params);
	}

	public void setCenterView(View view) {
		if (mCenterView != null) {
			removeView(mCenterView);
		}
		mCenterView = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.bringToFront();
	}

	/**
	 * left: whether the left menu may be uncovered; right: the same for the right menu. A side
	 * switched off while open is closed.
	 */
	public void setCanSliding(boolean left, boolean right) {
		mCanSlideLeft = left;
		mCanSlideRight = right;
		if (mCenterView != null) {
			float x = mCenterView.getTranslationX();
			if ((x > 0 && !left) || (x < 0 && !right)) {
				moveCenter(0);
			}
		}
	}

	private int maxOffset() {
		return (int) (getWidth() * MENU_RATIO);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCenterView == null || (!mCanSlideLeft && !mCanSlideRight)) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// A tap on the uncovered part of an open centre view closes it.
			float x = mCenterView.getTranslationX();
			if (x != 0 && isOnCenter(ev.getX())) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2 && canMove(dx)) {
				mDragging = true;
				mLastX = ev.getX();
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
		if (mCenterView == null || (!mCanSlideLeft && !mCanSlideRight && mCenterView.getTranslationX() == 0)) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				float target = mCenterView.getTranslationX() + ev.getX() - mLastX;
				setCenterOffset(target);
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			float current = mCenterView.getTranslationX();
			if (!mDragging) {
				// A plain tap on an open centre view closes it.
				moveCenter(0);
			} else if (current > 0) {
				boolean open = velocity > mMinFlingVelocity
						|| (velocity > -mMinFlingVelocity && current > maxOffset() / 2);
				moveCenter(open ? maxOffset() : 0);
			} else if (current < 0) {
				boolean open = velocity < -mMinFlingVelocity
						|| (velocity < mMinFlingVelocity && -current > maxOffset() / 2);
				moveCenter(open ? -maxOffset() : 0);
			}
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private boolean isOnCenter(float x) {
		float left = mCenterView.getLeft() + mCenterView.getTranslationX();
		return x >= left && x <= left + mCenterView.getWidth();
	}

	private boolean canMove(float dx) {
		float x = mCenterView.getTranslationX();
		if (x > 0 || x < 0) {
			// An open menu can always be pushed shut.
			return true;
		}
		return (dx > 0 && mCanSlideLeft && mLeftView != null)
				|| (dx < 0 && mCanSlideRight && mRightView != null);
	}

	private void setCenterOffset(float offset) {
		int max = maxOffset();
		float min = (mCanSlideRight && mRightView != null) ? -max : 0;
		float top = (mCanSlideLeft && mLeftView != null) ? max : 0;
		offset = Math.max(min, Math.min(top, offset));
		mCenterView.setTranslationX(offset);
		updateMenus(offset);
	}

	private void moveCenter(final float offset) {
		if (offset != 0) {
			updateMenus(offset);
		}
		mCenterView.animate().translationX(offset).setDuration(SNAP_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				updateMenus(offset);
			}
		}).start();
	}

	/**
	 * Only the menu on the uncovered side is shown.
	 */
	private void updateMenus(float offset) {
		if (mLeftView != null) {
			mLeftView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (mRightView != null) {
			mRightView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}

package com.lorsanex.cloudread.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Builds a GestureDetector that reports a fling by its direction: 0 up, 1 down, 2 left, 3 right
 * (the pages close on 3, a swipe to the right).
 */
public class BuileGestureExt {

	private static final int GESTURE_UP = 0;
	private static final int GESTURE_DOWN = 1;
	private static final int GESTURE_LEFT = 2;
	private static final int GESTURE_RIGHT = 3;

	/**
	 * The last ACTION_DOWN seen by a parent that intercepts the later moves (HoriRela). The
	 * activity's detector never gets that down event, so onFling falls back to this copy.
	 */
	public static MotionEvent downEV;

	private Context mContext;
	private OnGestureResult mOnGestureResult;
	private float mMinDistance;
	private float mMinVelocity;

	public interface OnGestureResult {
		public void onGestureResult(int direction);
	}

	public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
		mContext = context;
		mOnGestureResult = onGestureResult;
		float density = context.getResources().getDisplayMetrics().density;
		mMinDistance = 80 * density;
		mMinVelocity = 200 * density;
	}

	public GestureDetector Buile() {
		return new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				MotionEvent start = e1 != null ? e1 : downEV;
				if (start == null || e2 == null) {
					return false;
				}
				float dx = e2.getRawX() - start.getRawX();
				float dy = e2.getRawY() - start.getRawY();
				int direction;
				if (Math.abs(dx) > Math.abs(dy)) {
					// A horizontal swipe must also be at least twice as wide as it is high.
					if (Math.abs(dx) < mMinDistance || Math.abs(velocityX) < mMinVelocity
							|| Math.abs(dx) < 2 * Math.abs(dy)) {
						return false;
					}
					direction = dx > 0 ? GESTURE_RIGHT : GESTURE_LEFT;
				} else {
					if (Math.abs(dy) < mMinDistance || Math.abs(velocityY) < mMinVelocity
							|| Math.abs(dy) < 2 * Math.abs(dx)) {
						return false;
					}
					direction = dy > 0 ? GESTURE_DOWN : GESTURE_UP;
				}
				if (mOnGestureResult != null) {
					mOnGestureResult.onGestureResult(direction);
				}
				return true;
			}
		});
	}
}

/*
 * Draws a horizontal line through the vertical middle of the view with seven evenly spaced round
 * marks. The line and the end marks stay two mark radii inside the padding. The height is 40dp
 * unless the parent says otherwise, and the width takes what the parent gives.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Time axis strip under the space-time map: a line with evenly spaced marks. MapNewsActivity
 * slides it down (setTranslationY) while a news card is open.
 */
public class SpaceTimelineView extends View {
	private static final int MARK_COUNT = 7;

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDefaultHeight;
	private float mMarkRadius;

	public SpaceTimelineView(Context context) {
		super(context);
		init();
	}

	public SpaceTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpaceTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mDefaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		mMarkRadius = 4 * density;
		mLinePaint.setColor(Color.parseColor("#999999"));
		mLinePaint.setStrokeWidth(2 * density);
		mMarkPaint.setColor(Color.parseColor("#D32F2F"));
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// This gives 40dp unless the spec is exact, or is AT_MOST and smaller than that.
		int height = resolveSize(mDefaultHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An inset of two radii keeps the end circles fully inside the padding.
		float left = getPaddingLeft() + mMarkRadius * 2;
		float right = getWidth() - getPaddingRight() - mMarkRadius * 2;
		float y = getHeight() / 2f;
		// A view narrower than its padding plus four radii draws nothing.
		if (right <= left) {
			return;
		}
		canvas.drawLine(left, y, right, y, mLinePaint);
		// Seven marks make six gaps, so a 600px span gives a 100px step.
		float step = (right - left) / (MARK_COUNT - 1);
		for (int i = 0; i < MARK_COUNT; i++) {
			canvas.drawCircle(left + step * i, y, mMarkRadius, mMarkPaint);
		}
	}
}

/*
 * Lays MovableButtons out in a four-column grid, where each button's slot is its index in
 * mButtons, and lets the user pick buttons for deletion in edit mode. Measure and layout both call
 * computeCells for the cell width and total height. place then puts each button in its slot and,
 * after the first layout, slides it there from its previous spot. While editing, dispatchDraw
 * paints a mark on every button, and onTouchEvent reports a tap that starts and ends on the same
 * button to the listener. setButtons only swaps the list, so initView must be called to add the
 * views.
 */
package com.lorsanex.cloudread.module.news.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 自定义栏目桌面: one grid of MovableButtons. In edit mode every button carries a delete mark;
 * a tap reports the button to the OnDeleteButtonClickListener. getButtons hands back the buttons
 * with their place as order.
 */
public class ShuffleDeskSimple extends ViewGroup {
	private static final int COLUMNS = 4;
	private static final String EMPTY_HINT = "输入关键词，添加自定义栏目";

	/**
	 * Called when a button is tapped in edit mode.
	 */
	public interface OnDeleteButtonClickListener {
		void onClick(MovableButton btn);
	}

	private ArrayList<MovableButton> mButtons = new ArrayList<MovableButton>();
	private OnDeleteButtonClickListener mDeleteListener;
	private boolean mEditing = false;

	private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mGap;
	private final int mCellHeight;
	private final float mMarkRadius;
	private int mCellWidth;
	private int mTotalHeight;
	private boolean mLaidOut = false;
	private final ValueAnimator.AnimatorUpdateListener mRedraw = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			invalidate();
		}
	};

	private MovableButton mTouched;

	public ShuffleDeskSimple(Context context) {
		super(context);
		// ViewGroups skip onDraw by default, so without this the empty hint would never be drawn.
		setWillNotDraw(false);
		mGap = dip(10);
		mCellHeight = dip(36);
		mMarkRadius = dip(8);
		mHintPaint.setColor(Color.parseColor("#999999"));
		mHintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		mMarkPaint.setColor(Color.parseColor("#D32F2F"));
		mCrossPaint.setColor(Color.WHITE);
		mCrossPaint.setStrokeWidth(dip(1.5f));
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setOnDeleteButtonClickListener(OnDeleteButtonClickListener listener) {
		mDeleteListener = listener;
	}

	public void setButtons(ArrayList<MovableButton> buttons) {
		// The desk keeps this same list, so addButton and delButton change the caller's list as
		// well.
		mButtons = buttons != null ? buttons : new ArrayList<MovableButton>();
	}

	/**
	 * The buttons in their current order, each section's order set to its place.
	 */
	public ArrayList<MovableButton> getButtons() {
		for (int i = 0; i < mButtons.size(); i++) {
			// The order follows list position, so after delButton every later section's order
			// drops by one.
			mButtons.get(i).getSection().setOrder(i);
		}
		return mButtons;
	}

	/**
	 * Runs once the desk has its width: sizes the grid cells.
	 */
	public void InitDatas() {
		// Before the first layout getWidth() is 0, and computeCells returns without changing
		// anything; onMeasure recomputes the cells in any case.
		computeCells(getWidth());
	}

	/**
	 * Puts the buttons on the desk.
	 */
	public void initView() {
		removeAllViews();
		for (MovableButton btn : mButtons) {
			addView(btn);
		}
		requestLayout();
	}

	public void addButton(MovableButton btn) {
		mButtons.add(btn);
		addView(btn);
		requestLayout();
	}

	public void delButton(MovableButton btn) {
		mButtons.remove(btn);
		removeView(btn);
		requestLayout();
		invalidate();
	}

	public void startEdit() {
		mEditing = true;
		invalidate();
	}

	public void endEdit() {
		mEditing = false;
		invalidate();
	}

	private void computeCells(int width) {
		if (width <= 0) {
			return;
		}
		// For example, width 1080px and gap 30px give (1080 - 150) / 4 = 232px, with the half
		// pixel lost to integer division.
		mCellWidth = (width - mGap * (COLUMNS + 1)) / COLUMNS;
		// This rounds up and keeps at least one row, so an empty desk still has room for the hint.
		// For example, 5 buttons give (5 + 3) / 4 = 2 rows.
		int rows = Math.max(1, (mButtons.size() + COLUMNS - 1) / COLUMNS);
		mTotalHeight = mGap + rows * (mCellHeight + mGap);
	}

	private int slotLeft(int index) {
		// Index 5 is column 1 of row 1, so its left is gap + cellWidth + gap.
		return mGap + (index % COLUMNS) * (mCellWidth + mGap);
	}

	private int slotTop(int index) {
		return mGap + (index / COLUMNS) * (mCellHeight + mGap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		computeCells(width);
		// Math.max guards a width too narrow for the five gaps, where mCellWidth goes negative.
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
		for (int i = 0; i < mButtons.size(); i++) {
			place(mButtons.get(i), slotLeft(i), slotTop(i));
		}
		// A desk laid out with no children counts as not laid out, so buttons added later appear
		// in place without sliding.
		mLaidOut = getChildCount() > 0;
	}

	/**
	 * Lays a button out in its slot; a button that changed place slides there from where it was.
	 */
	private void place(MovableButton btn, int left, int top) {
		int oldLeft = btn.getLeft();
		int oldTop = btn.getTop();
		// There is no slide on the first layout, or for a button never laid out (width 0), because
		// its old position 0,0 is not where it was shown.
		boolean animate = mLaidOut && btn.getWidth() > 0 && (oldLeft != left || oldTop != top);
		btn.layout(left, top, left + mCellWidth, top + mCellHeight);
		if (animate) {
			// The translation puts the button back where it was last drawn, including any slide
			// still in progress. For example, old left 30, new left 292 and translation 0 give
			// -262, which then animates to 0.
			btn.setTranslationX(oldLeft + btn.getTranslationX() - left);
			btn.setTranslationY(oldTop + btn.getTranslationY() - top);
			// The delete marks are drawn by the desk, so it redraws while a button slides.
			btn.animate().translationX(0).translationY(0).setDuration(200)
					.setUpdateListener(mRedraw).start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mButtons.isEmpty()) {
			// A baseline at 0.65 of a cell height puts the text inside the first row's slot.
			canvas.drawText(EMPTY_HINT, mGap, mGap + mCellHeight * 0.65f, mHintPaint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so that the marks lie on top of them.
		super.dispatchDraw(canvas);
		if (!mEditing) {
			return;
		}
		// Delete marks over the top-right corner of every button.
		float arm = mMarkRadius / 2.5f;
		for (MovableButton btn : mButtons) {
			// The centre sits half a radius in from the drawn top-right corner, so the circle
			// overhangs the button. Adding the translation keeps the mark on a button that is
			// sliding.
			float cx = btn.getRight() + btn.getTranslationX() - mMarkRadius / 2;
			float cy = btn.getTop() + btn.getTranslationY() + mMarkRadius / 2;
			canvas.drawCircle(cx, cy, mMarkRadius, mMarkPaint);
			canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, mCrossPaint);
			canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, mCrossPaint);
		}
	}

	private MovableButton buttonAt(float x, float y) {
		// The search runs from the last child, which is drawn on top. It uses layout bounds and
		// ignores any slide in progress.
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
		// Outside edit mode the event is left unclaimed and passes back up.
		if (!mEditing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouched = buttonAt(event.getX(), event.getY());
			// Claiming DOWN, even over empty space, is what brings the later UP and CANCEL events
			// here.
			return true;
		case MotionEvent.ACTION_UP:
			// A tap counts only if the finger lifts over the same button it went down on.
			if (mTouched != null && buttonAt(event.getX(), event.getY()) == mTouched
					&& mDeleteListener != null) {
				mDeleteListener.onClick(mTouched);
			}
			mTouched = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTouched = null;
			return true;
		default:
			return true;
		}
	}
}

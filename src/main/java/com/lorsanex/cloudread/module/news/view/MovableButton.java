/*
 * Shows a channel as a centred, single-line, rounded tile. setSection sets the text and its grey
 * or dark colour and redraws; onDraw adds a corner dot for a new section.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lorsanex.cloudread.model.Section;

/**
 * One channel tile on the channel-editing desks (ShuffleDesk, ShuffleDeskSimple). It shows the
 * section's name; a new section gets a red dot in its corner.
 */
public class MovableButton extends TextView {
	private Section mSection;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDotRadius;

	public MovableButton(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mDotRadius = 3 * density;
		mDotPaint.setColor(Color.parseColor("#D32F2F"));
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(Color.parseColor("#333333"));
		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#F5F5F5"));
		// Stroke is at least 1 px even when density is below 1, so the border never rounds to zero
		// width.
		background.setStroke((int) Math.max(1, density), Color.parseColor("#DDDDDD"));
		background.setCornerRadius(4 * density);
		setBackgroundDrawable(background);
	}

	public Section getSection() {
		return mSection;
	}

	public void setSection(Section section) {
		mSection = section;
		// A null section shows empty text in the normal colour and no dot.
		setText(section != null ? section.getName() : "");
		// Fixed channels cannot be moved, so they are shown greyed.
		setTextColor(Color.parseColor(section != null && section.isFixed() ? "#999999" : "#333333"));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSection != null && mSection.isNewSection()) {
			// Drawn after super so it sits over text and background; the centre is two radii in
			// from the top-right corner, e.g. (188, 12) for a 6 px radius on a 200 px tile.
			canvas.drawCircle(getWidth() - mDotRadius * 2, mDotRadius * 2, mDotRadius, mDotPaint);
		}
	}
}

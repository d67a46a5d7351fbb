package com.lorsanex.cloudread.view.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Cover flow built on Gallery: cards away from the centre are scaled down, rotated, faded and
 * desaturated according to their distance from the centre.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/**
	 * Action distance that is worked out from the widths of the flow and the card.
	 */
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation = 0.0f;
	private float unselectedScale = 0.75f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;

	private final Camera transformationCamera = new Camera();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint saturationPaint = new Paint();

	public FancyCoverFlow(Context context) {
		super(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (adapter != null && !(adapter instanceof FancyCoverFlowAdapter)) {
			throw new ClassCastException(FancyCoverFlow.class.getSimpleName()
					+ " only works with a " + FancyCoverFlowAdapter.class.getSimpleName());
		}
		super.setAdapter(adapter);
	}

	/**
	 * Alpha of a card at the action distance (1 = opaque); cards in between are interpolated.
	 */
	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	/**
	 * Saturation of a card at the action distance (0 = grey, 1 = original colours).
	 */
	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	/**
	 * Scale of a card at the action distance (1 = full size).
	 */
	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	/**
	 * Rotation around the y axis, in degrees, of a card at the action distance.
	 */
	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/**
	 * Vertical anchor of the scaling: 0 keeps the top edge, 0.5 the centre, 1 the bottom edge.
	 */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	/**
	 * Distance in pixels from the centre at which the unselected effects apply in full, or
	 * ACTION_DISTANCE_AUTO.
	 */
	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/**
	 * -1..1: how far the card's centre is from the flow's centre, relative to the action distance.
	 */
	private float getEffectsAmount(View child) {
		int flowCenter = getWidth() / 2;
		int childWidth = child.getWidth();
		int childCenter = child.getLeft() + childWidth / 2;
		int distance = actionDistance == ACTION_DISTANCE_AUTO
				? (getWidth() + childWidth) / 2 : actionDistance;
		if (distance <= 0) {
			return 0f;
		}
		float amount = (childCenter - flowCenter) / (float) distance;
		return Math.max(-1f, Math.min(1f, amount));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effectsAmount = getEffectsAmount(child);
		float absAmount = Math.abs(effectsAmount);
		int childWidth = child.getWidth();
		int childHeight = child.getHeight();

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		if (unselectedAlpha != 1f) {
			t.setAlpha((unselectedAlpha - 1f) * absAmount + 1f);
		}

		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			transformationCamera.save();
			transformationCamera.rotateY(-effectsAmount * maxRotation);
			transformationCamera.getMatrix(matrix);
			transformationCamera.restore();
			matrix.preTranslate(-childWidth / 2f, -childHeight / 2f);
			matrix.postTranslate(childWidth / 2f, childHeight / 2f);
		}
		if (unselectedScale != 1f) {
			float zoom = (unselectedScale - 1f) * absAmount + 1f;
			float pivotX = childWidth / 2f;
			float pivotY = childHeight * scaleDownGravity;
			matrix.postTranslate(-pivotX, -pivotY);
			matrix.postScale(zoom, zoom);
			matrix.postTranslate(pivotX, pivotY);
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = (unselectedSaturation - 1f) * Math.abs(getEffectsAmount(child)) + 1f;
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		// Draws the card through a layer whose paint desaturates it.
		colorMatrix.setSaturation(saturation);
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// A rotated card may reach past its bounds, so the layer then covers the whole flow.
		int count = maxRotation != 0 ? canvas.saveLayer(null, saturationPaint)
				: canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(),
						child.getBottom(), saturationPaint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}

	/**
	 * Layout params for the cards of a FancyCoverFlow.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}

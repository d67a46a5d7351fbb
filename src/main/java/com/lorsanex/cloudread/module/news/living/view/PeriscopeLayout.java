/*
 * Overlays short-lived heart views on a RelativeLayout. addHeart adds an ImageView at the bottom
 * centre with a cached bitmap of a random colour, then starts an animation. The animation scales
 * and fades the heart in, then moves it along a Bezier curve to the top while it fades out. When
 * the animation ends the view removes itself. Positions come from the layout's current size, so
 * they are computed only once the layout has been measured.
 */
package com.lorsanex.cloudread.module.news.living.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * The "like" hearts: each addHeart() lets a heart of a random colour pop up at the bottom centre
 * and float to the top along a random curve (BezierEvaluator), fading out.
 */
public class PeriscopeLayout extends RelativeLayout {

	/**
	 * Opaque ARGB colours; the same index picks the colour and the cached bitmap slot in mHearts.
	 */
	private static final int[] HEART_COLORS = { 0xFFFF5A5F, 0xFFFFB400, 0xFF44C1E8, 0xFF8BC34A, 0xFFE040FB };
	private static final float HEART_SIZE_DIPS = 24;
	private static final int ENTER_DURATION = 200;
	private static final int FLOAT_DURATION = 3000;

	private final Random mRandom = new Random();
	private final Bitmap[] mHearts = new Bitmap[HEART_COLORS.length];
	/**
	 * Side in pixels from 24dp: at density 3.0 this is 72px.
	 */
	private final int mHeartSize;

	public PeriscopeLayout(Context context) {
		this(context, null);
	}

	public PeriscopeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeartSize = (int) (HEART_SIZE_DIPS * getResources().getDisplayMetrics().density);
	}

	public void addHeart() {
		final ImageView heart = new ImageView(getContext());
		heart.setImageBitmap(heartBitmap(mRandom.nextInt(HEART_COLORS.length)));
		LayoutParams params = new LayoutParams(mHeartSize, mHeartSize);
		params.addRule(CENTER_HORIZONTAL);
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(heart, params);
		// Before layout the size is 0, and the float path needs the real width and height. Posting
		// runs the animation after the pending layout pass.
		if (getWidth() == 0 || getHeight() == 0) {
			// Not laid out yet: start once the size is known.
			post(new Runnable() {
				@Override
				public void run() {
					startAnimation(heart);
				}
			});
		} else {
			startAnimation(heart);
		}
	}

	private void startAnimation(final View heart) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(heart, "alpha", 0.2f, 1f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(heart, "scaleX", 0.2f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(heart, "scaleY", 0.2f, 1f);
		AnimatorSet enter = new AnimatorSet();
		enter.setDuration(ENTER_DURATION);
		enter.setInterpolator(new LinearInterpolator());
		enter.playTogether(alpha, scaleX, scaleY);

		AnimatorSet all = new AnimatorSet();
		// The 200ms pop-in runs first, then the 3000ms float, so each heart lives about 3.2s.
		all.playSequentially(enter, floatAnimator(heart));
		all.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the view at the end keeps finished hearts from piling up as children.
				removeView(heart);
			}
		});
		all.start();
	}

	/**
	 * Moves the heart from the bottom centre to a random point at the top through two random
	 * control points, fading it out on the way.
	 */
	private ValueAnimator floatAnimator(final View heart) {
		// Clamped to at least the heart size, so width - mHeartSize is never negative.
		int width = Math.max(getWidth(), mHeartSize);
		int height = Math.max(getHeight(), mHeartSize);
		PointF start = new PointF((width - mHeartSize) / 2f, height - mHeartSize);
		// Random.nextInt throws on a bound of 0 or less, hence Math.max(1, ...). With width 1080
		// and a 72px heart, end.x is in [0, 1007] and end.y is the top edge.
		PointF end = new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)), 0);
		// control1 lies in the lower half (y from height/2 up to just under height) and control2
		// in the upper half, so the path rises overall.
		PointF control1 = new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)),
				height / 2f + mRandom.nextInt(Math.max(1, height / 2)));
		PointF control2 = new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)),
				mRandom.nextInt(Math.max(1, height / 2)));

		ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
		animator.setDuration(FLOAT_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF point = (PointF) animation.getAnimatedValue();
				// The view sits at the bottom centre; translate it to the point.
				heart.setTranslationX(point.x - heart.getLeft());
				heart.setTranslationY(point.y - heart.getTop());
				// Alpha falls linearly with the float fraction, from 1 at the start of the float
				// to 0 at its end.
				heart.setAlpha(1f - animation.getAnimatedFraction());
			}
		});
		return animator;
	}

	/**
	 * Draws a colour's bitmap on first use and reuses it after that. Four cubic curves run from
	 * the bottom tip up the left lobe to the notch at the top centre, then over the right lobe
	 * back to the tip.
	 */
	private Bitmap heartBitmap(int colorIndex) {
		if (mHearts[colorIndex] == null) {
			int size = mHeartSize;
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(HEART_COLORS[colorIndex]);
			float s = size;
			Path path = new Path();
			path.moveTo(s / 2, s * 0.9f);
			path.cubicTo(s * 0.05f, s * 0.6f, s * 0.0f, s * 0.2f, s * 0.27f, s * 0.12f);
			path.cubicTo(s * 0.4f, s * 0.08f, s * 0.48f, s * 0.18f, s / 2, s * 0.25f);
			path.cubicTo(s * 0.52f, s * 0.18f, s * 0.6f, s * 0.08f, s * 0.73f, s * 0.12f);
			path.cubicTo(s * 1.0f, s * 0.2f, s * 0.95f, s * 0.6f, s / 2, s * 0.9f);
			path.close();
			canvas.drawPath(path, paint);
			mHearts[colorIndex] = bitmap;
		}
		return mHearts[colorIndex];
	}
}

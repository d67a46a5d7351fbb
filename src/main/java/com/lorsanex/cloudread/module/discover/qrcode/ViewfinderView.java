/*
 * Draws the QR scanner overlay over the camera preview, using the framing rectangle from the
 * CameraManager singleton. Outside the frame it paints a mask; inside it shows either a result
 * bitmap or a border, a pulsing vertical laser line and the candidate points. Points arrive
 * through addPossibleResultPoint and are drawn on the next onDraw. Each pass moves them to a
 * "last" set that is drawn smaller and dimmer once more. While no result bitmap is set, each pass
 * schedules a redraw of the frame area 100 ms later, which drives both the pulse and the point
 * fading.
 */
package com.lorsanex.cloudread.module.discover.qrcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.discover.qrcode.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

	/**
	 * Alpha steps for the laser; one step per draw, so a full pulse takes 8 draws, about 800 ms at
	 * the 100 ms redraw rate.
	 */
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192,
			128, 64 };

	private final Paint       paint;
	private Bitmap            resultBitmap;
	private final int         maskColor;
	private final int         resultColor;
	private final int         frameColor;
	private final int         laserColor;
	private final int         possibleResultColor;
	private int               scannerAlphaIndex;
	/**
	 * Points gathered since the last draw; onDraw swaps in a fresh set and keeps the old one as
	 * lastPossibleResultPoints.
	 */
	private Collection        possibleResultPoints;
	private Collection        lastPossibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		possibleResultColor = resources
				.getColor(R.color.possible_result_points);
		scannerAlphaIndex = 0;
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.getInstance().getFramingRect();
		// Until the camera supplies a framing rectangle, nothing is drawn, not even the mask.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The four rectangles cover the areas above, left of, right of and below the frame. The +1
		// offsets treat frame.right and frame.bottom as pixels inside the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			paint.setColor(frameColor);
			canvas.drawRect(frame.left, frame.top, frame.right + 1,
					frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,
					frame.bottom + 1, paint);

			paint.setColor(laserColor);
			paint.setAlpha(SCANNER_ALPHA[scannerAlphaIndex]);
			scannerAlphaIndex = (scannerAlphaIndex + 1) % SCANNER_ALPHA.length;
			int middle = frame.height() / 2 + frame.top;
			// Centre x minus 2: for left 100 and right 300 this gives 198, so the 2-pixel-wide
			// line spans 198 to 200.
			float vx = frame.left + (frame.right - frame.left)/2 - 2;
			float vy = frame.top - (frame.right - frame.left)/2 - 2;

			// vertical scan line through the middle of the frame
			canvas.drawRect(vx, frame.top, vx + 2, frame.bottom - 2, paint);

			Collection currentPossible = possibleResultPoints;
			Collection currentLast = lastPossibleResultPoints;
			// With no new points the last set is cleared for the next pass, but currentLast still
			// holds the previous points, so they are drawn once more below.
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(possibleResultColor);
				for (ResultPoint point : (Collection<ResultPoint>) currentPossible) {
					// Point coordinates are relative to the frame, so the frame's top-left corner
					// is added to place them on the canvas.
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 6F, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(possibleResultColor);
				for (ResultPoint point : (Collection<ResultPoint>) currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 3F, paint);
				}
			}

			// Only the frame area is invalidated, so the mask is not redrawn on every 100 ms tick.
			postInvalidateDelayed(100, frame.left, frame.top, frame.right,
					frame.bottom);
		}
	}

}

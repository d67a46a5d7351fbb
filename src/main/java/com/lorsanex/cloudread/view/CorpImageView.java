/*
 * Overlays a crop frame on an image. onDraw darkens everything outside mIconRect with translucent
 * black and outlines the rect with a 2 px stroke. setRect moves the frame, and getBitmap renders
 * the view and cuts out the framed area. The rect is first sized from getWidth/getHeight in the
 * constructor, and those are 0 before layout.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CorpImageView extends ImageView {
	private Paint mRectPaint;
	private Paint mWhitePaint;
	private Rect mIconRect;

	public CorpImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
		mRectPaint = new Paint();
		mWhitePaint = new Paint();

		mIconRect = new Rect(0, 0, getWidth(), getHeight());
		mRectPaint.setColor(0x8c000000);
		mWhitePaint.setColor(0xffb3b9cb);
		mWhitePaint.setStyle(Paint.Style.STROKE);
		mWhitePaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The top, bottom, left and right bands tile the area around the rect without overlapping,
		// so the dimming is even.
		canvas.drawRect(0, 0, getWidth(), mIconRect.top, mRectPaint);
		canvas.drawRect(0, mIconRect.bottom, getWidth(), getHeight(), mRectPaint);
		canvas.drawRect(0, mIconRect.top, mIconRect.left, mIconRect.bottom, mRectPaint);
		canvas.drawRect(mIconRect.right, mIconRect.top, getWidth(), mIconRect.bottom, mRectPaint);

		canvas.drawRect(mIconRect, mWhitePaint);
	}

	public void setRect(Rect rect) {
		mIconRect = rect;
	}

	public void setRect(int left, int top, int right, int bottom) {
		mIconRect = new Rect(left, top, right, bottom);
	}

	/*
	 * 获取裁剪后的图片
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = null;

		// A rect under 5 px on either side returns null, because the 2 px inset on each side would
		// leave almost nothing.
		if (mIconRect.width() >= 5 && mIconRect.height() >= 5) {
			Bitmap fullScreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(fullScreenBitmap);
			canvas.drawColor(0xff000000);

			// 将背景图和边框画到这个画布上
			draw(canvas);
			// Insets by 2 px per side to leave out the stroked border; for example, rect
			// (10,20)-(110,100) yields a 96x76 bitmap starting at (12,22).
			bitmap = Bitmap.createBitmap(fullScreenBitmap, mIconRect.left + 2, mIconRect.top + 2, mIconRect.width() - 4, mIconRect.height() - 4);
			fullScreenBitmap.recycle();
		}

		return bitmap;
	}
}

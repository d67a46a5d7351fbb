package com.lorsanex.cloudread.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap shaping for avatars.
 */
public class ImageUtils {

	/**
	 * A new bitmap of the source cut round, with a border of the given colour and width (none
	 * when width is 0). circle: a circle from the centred square; otherwise the whole image with
	 * rounded corners (a tenth of the shorter side). The source is left untouched.
	 */
	public static Bitmap convertImgRound(Bitmap source, int strokeColor, int width, boolean circle) {
		int w = source.getWidth();
		int h = source.getHeight();
		int left = 0;
		int top = 0;
		if (circle) {
			int side = Math.min(w, h);
			left = (w - side) / 2;
			top = (h - side) / 2;
			w = side;
			h = side;
		}
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-left, -top);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);

		float half = width / 2f;
		RectF rect = new RectF(half, half, w - half, h - half);
		float radius = circle ? Math.min(w, h) / 2f - half : Math.min(w, h) / 10f;
		if (circle) {
			canvas.drawCircle(w / 2f, h / 2f, radius, paint);
		} else {
			canvas.drawRoundRect(rect, radius, radius, paint);
		}

		if (width > 0) {
			Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setColor(strokeColor);
			stroke.setStrokeWidth(width);
			if (circle) {
				canvas.drawCircle(w / 2f, h / 2f, radius, stroke);
			} else {
				canvas.drawRoundRect(rect, radius, radius, stroke);
			}
		}
		return output;
	}
}

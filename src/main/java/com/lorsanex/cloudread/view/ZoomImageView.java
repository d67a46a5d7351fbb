package com.lorsanex.cloudread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A full-screen picture with pinch zoom, drag and double-tap zoom. setImageUrl downloads the
 * picture into a cache file (getImageFile, which the save button moves into the gallery) and
 * setImageFile reads a local one; both load in the background and report through the
 * ImageLoadListener. A single tap is a click.
 */
public class ZoomImageView extends ImageView {

	public enum ErrorType {
		/** the download failed */
		NETWORK_ERROR,
		/** the file is missing or is not a picture */
		DECODE_ERROR,
		/** the picture is too large to decode */
		OUT_OF_MEMORY
	}

	public interface ImageLoadListener {
		public void onInitOK();

		public void onInitError(ErrorType errorType);
	}

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	private static final int MAX_BITMAP_SIZE = 2048;
	private static final int TIMEOUT = 15000;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private ImageLoadListener mImageLoadListener;
	private File mImageFile;
	/** Counts loads, so a finished older load does not replace a newer picture. */
	private int mLoadId = 0;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// Keeps the zoom between 1 (fit to the view) and MAX_SCALE.
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < 1f) {
					factor = 1f / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndDisplayMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1.01f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				checkAndDisplayMatrix();
				return true;
			}
		});
	}

	public void setImageLoadListener(ImageLoadListener listener) {
		mImageLoadListener = listener;
	}

	/**
	 * Downloads the picture (or reuses an earlier download of the same url) and shows it.
	 */
	public void setImageUrl(final String url) {
		final int loadId = ++mLoadId;
		final File file = cacheFileFor(url);
		mImageFile = file;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!file.exists() || file.length() == 0) {
					if (!download(url, file)) {
						postError(loadId, ErrorType.NETWORK_ERROR);
						return;
					}
				}
				decodeAndShow(loadId, file);
			}
		}).start();
	}

	/**
	 * Shows a picture from local storage.
	 */
	public void setImageFile(String path) {
		final int loadId = ++mLoadId;
		final File file = new File(path);
		mImageFile = file;
		new Thread(new Runnable() {
			@Override
			public void run() {
				decodeAndShow(loadId, file);
			}
		}).start();
	}

	/**
	 * The file of the picture shown (the downloaded copy for a url).
	 */
	public File getImageFile() {
		return mImageFile;
	}

	private File cacheFileFor(String url) {
		// The external cache lies on the same storage as the gallery folder, so the saved file can
		// be moved there.
		File dir = getContext().getExternalCacheDir();
		if (dir == null) {
			dir = getContext().getCacheDir();
		}
		dir = new File(dir, "pictures");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "pic_" + Integer.toHexString(url.hashCode()));
	}

	private static boolean download(String url, File file) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(file.getPath() + ".tmp");
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
			tmp.delete();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	private void decodeAndShow(final int loadId, File file) {
		if (!file.exists()) {
			postError(loadId, ErrorType.DECODE_ERROR);
			return;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			while (options.outWidth / sample > MAX_BITMAP_SIZE || options.outHeight / sample > MAX_BITMAP_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				postError(loadId, ErrorType.DECODE_ERROR);
				return;
			}
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (loadId != mLoadId) {
						return;
					}
					setImageBitmap(bitmap);
					if (mImageLoadListener != null) {
						mImageLoadListener.onInitOK();
					}
				}
			});
		} catch (OutOfMemoryError e) {
			postError(loadId, ErrorType.OUT_OF_MEMORY);
		}
	}

	private void postError(final int loadId, final ErrorType errorType) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadId == mLoadId && mImageLoadListener != null) {
					mImageLoadListener.onInitError(errorType);
				}
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a drawable before the fields here exist.
		if (mSuppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * Fits the picture into the view, centred, and drops any zoom.
	 */
	private void resetMatrix() {
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * Keeps the picture on screen: centred along a side where it is smaller than the view, its
	 * edges at the view's edges where it is larger.
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			float dx = 0;
			float dy = 0;
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	/**
	 * A zoomed picture that can still move sideways keeps the drag from the pager.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getDisplayRect();
		if (rect == null || rect.width() <= getWidth() + 1) {
			return false;
		}
		if (direction > 0) {
			return rect.right > getWidth() + 1;
		}
		return rect.left < -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getPointerCount() > 1 && getParent() != null) {
			// A pinch belongs to the picture, not to the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}

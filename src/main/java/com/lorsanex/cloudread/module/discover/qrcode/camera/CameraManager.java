package com.lorsanex.cloudread.module.discover.qrcode.camera;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the QR scanner (one instance): opens the back camera into a preview surface, hands
 * single preview frames and auto-focus results to a Handler, and knows the square framing
 * rectangle on screen that the ViewfinderView draws and that is decoded.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 1080;

	private static CameraManager sInstance;

	private Camera mCamera;
	private Rect mFramingRect;
	private Point mScreenResolution;
	private Point mCameraResolution;
	private boolean mPreviewing;

	private CameraManager() {
	}

	public static synchronized CameraManager getInstance() {
		if (sInstance == null) {
			sInstance = new CameraManager();
		}
		return sInstance;
	}

	/**
	 * Opens the back camera and shows its preview in holder (in portrait, rotated 90 degrees when
	 * the screen is upright).
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				throw new IOException("camera not available", e);
			}
			if (mCamera == null) {
				throw new IOException("no back camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
		Point screen = getScreenResolution();
		boolean portrait = screen.x < screen.y;
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size size = findPreviewSize(parameters, portrait ? new Point(screen.y, screen.x) : screen);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		try {
			mCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			// Some devices refuse a combination; keep their defaults.
		}
		Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
		mCameraResolution = new Point(previewSize.width, previewSize.height);
		mCamera.setDisplayOrientation(portrait ? 90 : 0);
	}

	public synchronized void closeDriver() {
		if (mCamera != null) {
			stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public synchronized void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	/**
	 * Sends the next preview frame to handler as message what, with arg1 and arg2 the frame's
	 * width and height (camera orientation) and obj the YUV bytes.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (mCamera == null || !mPreviewing) {
			return;
		}
		mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (handler != null && mCameraResolution != null) {
					handler.obtainMessage(what, mCameraResolution.x, mCameraResolution.y, data).sendToTarget();
				}
			}
		});
	}

	/**
	 * Focuses once and sends handler message what with obj the Boolean result.
	 */
	public synchronized void requestAutoFocus(final Handler handler, final int what) {
		if (mCamera == null || !mPreviewing) {
			return;
		}
		try {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (handler != null) {
						handler.obtainMessage(what, Boolean.valueOf(success)).sendToTarget();
					}
				}
			});
		} catch (RuntimeException e) {
			// auto focus is not supported or the camera is busy
		}
	}

	/**
	 * The scan square on screen: 5/8 of the shorter screen side, centred.
	 */
	public synchronized Rect getFramingRect() {
		if (mFramingRect == null) {
			Point screen = getScreenResolution();
			int size = Math.min(screen.x, screen.y) * 5 / 8;
			size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
			int left = (screen.x - size) / 2;
			int top = (screen.y - size) / 2;
			mFramingRect = new Rect(left, top, left + size, top + size);
		}
		return mFramingRect;
	}

	/**
	 * The part of a preview frame (camera orientation, width x height) under the framing
	 * rectangle, turned upright for a portrait screen, ready for a zxing reader.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Point screen = getScreenResolution();
		Rect frame = getFramingRect();
		if (screen.x < screen.y && width > height) {
			// Turn the luminance plane 90 degrees clockwise so it matches the screen.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Rect rect = new Rect(frame.left * width / screen.x, frame.top * height / screen.y,
				frame.right * width / screen.x, frame.bottom * height / screen.y);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	private Point getScreenResolution() {
		if (mScreenResolution == null) {
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			mScreenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		}
		return mScreenResolution;
	}

	/**
	 * The supported preview size whose shape is closest to the screen's (landscape) shape,
	 * preferring the larger one.
	 */
	private static Camera.Size findPreviewSize(Camera.Parameters parameters, Point landscapeScreen) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		float screenRatio = (float) landscapeScreen.x / landscapeScreen.y;
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float diff = Math.abs((float) size.width / size.height - screenRatio);
			if (best == null || diff < bestDiff - 0.01f
					|| (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}

/*
 * Runs a QR scanner: the camera preview fills the SurfaceView, frames are decoded one at a time on
 * the qrcode-decode thread, and a found text goes back to the main thread through mMainHandler.
 * mScanning gates the whole loop: decode asks for the next frame only while it is true, and the
 * main thread accepts only the first result after it was set. The camera opens from onResume or
 * surfaceCreated, whichever finds the surface, and onPause stops scanning and closes it. A result
 * stops the preview and sets mShowingResult until restartScan, so a resume in between opens the
 * camera without scanning.
 */
package com.lorsanex.cloudread.module.discover.qrcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.discover.qrcode.camera.CameraManager;
import com.lorsanex.cloudread.module.news.QrNewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: shows the camera preview under the ViewfinderView and decodes preview frames (inside the
 * framing rectangle) on a background thread until a QR code is found. An article link of the app
 * opens QrNewsContentActivity; another link or plain text is shown in a dialog.
 */
public class QRCodeActivity extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener {

	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODE_SUCCEEDED = 2;
	private static final int MSG_AUTO_FOCUS = 3;
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	private SurfaceView mSurfaceView;
	private ViewfinderView mViewfinderView;
	private boolean mHasSurface = false;
	/**
	 * Written on the main thread and read on the decode thread, hence volatile; false ends both
	 * the frame loop and the focus loop.
	 */
	private volatile boolean mScanning = false;
	/** A result dialog is up: the preview runs again after onResume, but scanning waits. */
	private boolean mShowingResult = false;

	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private MultiFormatReader mReader;
	private int mSourceWidth;
	private int mSourceHeight;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DECODE_SUCCEEDED:
				// Checking and clearing the flag lets only one result through; a late result from
				// a frame decoded after stopScan is dropped.
				if (mScanning) {
					mScanning = false;
					handleResult((String) msg.obj);
				}
				break;
			case MSG_AUTO_FOCUS:
				// focus again a little later while scanning goes on
				postDelayed(mAutoFocusRunnable, AUTO_FOCUS_INTERVAL);
				break;
			default:
				break;
			}
		}
	};

	private final Runnable mAutoFocusRunnable = new Runnable() {

		@Override
		public void run() {
			// The focus loop ends by itself once scanning stops, and stopScan also removes a
			// runnable still waiting in mMainHandler.
			if (mScanning) {
				CameraManager.getInstance().requestAutoFocus(mMainHandler, MSG_AUTO_FOCUS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_qrcode);
		mSurfaceView = (SurfaceView) findViewById(R.id.qrcode_preview_view);
		mViewfinderView = (ViewfinderView) findViewById(R.id.qrcode_viewfinder_view);
		findViewById(R.id.left_top_button).setOnClickListener(this);

		// Only QR codes are tried, text is read as UTF-8, and candidate points are reported while
		// decoding; that callback runs on the decode thread inside decodeWithState.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {

			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				showPossibleResultPoint(point);
			}
		});
		mReader = new MultiFormatReader();
		mReader.setHints(hints);

		// Decoding runs on its own looper so the main thread stays free; decode reads the frame
		// bytes from msg.obj, the width from arg1 and the height from arg2.
		mDecodeThread = new HandlerThread("qrcode-decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mSurfaceView.getHolder();
		// After a pause that kept the surface the camera can open at once; otherwise
		// surfaceCreated opens it.
		if (mHasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Scanning stops first so queued frames and focus requests are dropped before the camera
		// driver closes.
		stopScan();
		CameraManager.getInstance().closeDriver();
		// Without a surface the callback added in onResume is removed, so a surface appearing
		// while paused does not open the camera.
		if (!mHasSurface) {
			mSurfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Messages still queued for the decode thread are discarded with its looper.
		mDecodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first call for this surface, since onResume may already
		// have done it.
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the flag false, the next onResume adds the callback again and restartScan stays
		// idle.
		mHasSurface = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_top_button) {
			finish();
		}
	}

	private void initCamera(SurfaceHolder holder) {
		// Any failure to open leaves the preview unstarted and shows the error dialog, whose every
		// way out finishes the activity.
		try {
			CameraManager.getInstance().openDriver(holder);
		} catch (IOException e) {
			e.printStackTrace();
			showCameraError();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			showCameraError();
			return;
		}
		CameraManager.getInstance().startPreview();
		// While a result dialog is up only the preview resumes; restartScan starts scanning when
		// the dialog closes.
		if (!mShowingResult) {
			startScan();
		}
	}

	private void startScan() {
		// The flag must be set before the first frame is requested, or decode would drop that
		// frame and end the loop.
		mScanning = true;
		mViewfinderView.clearResultBitmap();
		CameraManager.getInstance().requestPreviewFrame(mDecodeHandler, MSG_DECODE);
		CameraManager.getInstance().requestAutoFocus(mMainHandler, MSG_AUTO_FOCUS);
	}

	private void stopScan() {
		mScanning = false;
		// Null removes every pending success message and focus runnable of this handler.
		mMainHandler.removeCallbacksAndMessages(null);
		mDecodeHandler.removeMessages(MSG_DECODE);
		CameraManager.getInstance().stopPreview();
	}

	/** Runs on the decode thread: one frame, then the next one while nothing is found. */
	private void decode(byte[] data, int width, int height) {
		// A frame arriving after stopScan ends the loop here without asking for another.
		if (!mScanning || data == null) {
			return;
		}
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = CameraManager.getInstance()
					.buildLuminanceSource(data, width, height);
			// Kept for showPossibleResultPoint, which the reader calls during decodeWithState on
			// this same thread, so it sees the size of the current frame.
			mSourceWidth = source.getWidth();
			mSourceHeight = source.getHeight();
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} catch (RuntimeException e) {
			// a frame that does not fit the framing rectangle
		} finally {
			// Reset after every frame, found or not, so the next decodeWithState starts fresh.
			mReader.reset();
		}
		if (result != null && !TextUtils.isEmpty(result.getText())) {
			mMainHandler.obtainMessage(MSG_DECODE_SUCCEEDED, result.getText()).sendToTarget();
		} else if (mScanning) {
			CameraManager.getInstance().requestPreviewFrame(mDecodeHandler, MSG_DECODE);
		}
	}

	/**
	 * The reader reports points in the cropped frame; the ViewfinderView draws them relative to
	 * the framing rectangle on screen.
	 */
	private void showPossibleResultPoint(ResultPoint point) {
		Rect frame = CameraManager.getInstance().getFramingRect();
		if (frame == null || mSourceWidth <= 0 || mSourceHeight <= 0) {
			return;
		}
		// Example: a point at x 120 in a 240-wide source with a 600-wide framing rectangle is
		// drawn at x 300.
		final ResultPoint scaled = new ResultPoint(point.getX() * frame.width() / mSourceWidth,
				point.getY() * frame.height() / mSourceHeight);
		// Posted because this runs on the decode thread while the view is touched on the main
		// thread.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				mViewfinderView.addPossibleResultPoint(scaled);
			}
		});
	}

	private void handleResult(String text) {
		// Set first so a pause and resume while the result is handled restarts the preview but not
		// scanning.
		mShowingResult = true;
		CameraManager.getInstance().stopPreview();
		text = text.trim();
		Uri uri = Uri.parse(text);
		String scheme = uri.getScheme();
		// Only http and https links are checked for an article id; any other scheme, or plain
		// text, goes to the text dialog.
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			String newsId = getNewsId(uri);
			if (!TextUtils.isEmpty(newsId)) {
				openNews(newsId, text);
			} else {
				showLink(uri);
			}
		} else {
			showText(text);
		}
	}

	/**
	 * The article id of a link of the app's news server (path under "/cloudnews"): the contentId,
	 * newsId or id parameter, else the numeric name of the last path segment; null for other
	 * links.
	 */
	private static String getNewsId(Uri uri) {
		String path = uri.getPath();
		if (path == null || !path.contains("/cloudnews")) {
			return null;
		}
		String[] keys = { "contentId", "newsId", "id" };
		for (String key : keys) {
			String value = null;
			try {
				value = uri.getQueryParameter(key);
			} catch (UnsupportedOperationException e) {
				// not a hierarchical uri
			}
			// A non-numeric value such as id=abc is passed over for the next key.
			if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
				return value;
			}
		}
		String last = uri.getLastPathSegment();
		if (last != null) {
			int dot = last.indexOf('.');
			// dot > 0 keeps a segment that starts with a dot whole, so .123 is then rejected as
			// not all digits.
			String name = dot > 0 ? last.substring(0, dot) : last;
			if (!TextUtils.isEmpty(name) && TextUtils.isDigitsOnly(name)) {
				return name;
			}
		}
		return null;
	}

	private void openNews(String newsId, String url) {
		NewsInfo newsInfo = new NewsInfo();
		newsInfo.setNewsId(newsId);
		newsInfo.setUrl(url);
		Intent intent = new Intent(this, QrNewsContentActivity.class);
		intent.putExtra("newsInfo", newsInfo);
		intent.putExtra("isQr", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		// The scanner finishes so Back from the article does not return to it.
		finish();
	}

	/** Another site's link: opened in a browser only when the user agrees. */
	private void showLink(final Uri uri) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.qrcode_result_title)
				.setMessage(uri.toString())
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
							finish();
						} catch (ActivityNotFoundException e) {
							showToast(R.string.qrcode_no_browser);
							restartScan();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel and back both resume scanning instead of leaving.
						restartScan();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						restartScan();
					}
				})
				.show();
	}

	private void showText(String text) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.qrcode_result_title)
				.setMessage(text)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A text result is only shown; both ways out resume scanning.
						restartScan();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						restartScan();
					}
				})
				.show();
	}

	private void restartScan() {
		// Cleared even on an early return, so the next initCamera scans again.
		mShowingResult = false;
		// Without a surface the camera opens later from surfaceCreated, which then starts scanning
		// itself.
		if (isFinishing() || !mHasSurface) {
			return;
		}
		CameraManager.getInstance().startPreview();
		startScan();
	}

	private void showCameraError() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.qrcode_title)
				.setMessage(R.string.qrcode_camera_error)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both ways out of the camera error close the activity.
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}
}

/*
 * Loads a local image shrunk to fit the screen and shows it in a CorpImageView under a crop
 * rectangle. The user can drag, pinch-zoom and rotate the image, and can apply a GPU filter to it.
 * Picasso delivers the bitmap into mBitmap and posts to mHandler, which builds the rectangle and
 * the first matrix on the main thread. onTouch and onItemClick then edit that matrix through
 * mMatrixTemp, and matrixCheck vetoes moves that go too far. Confirming writes the bitmap from
 * CorpImageView.getBitmap() as a JPEG, then either uploads it or returns its local path to the
 * caller.
 */
package com.lorsanex.cloudread.module.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.imagefilter.FilterEntity;
import com.lorsanex.cloudread.model.imagefilter.GLES20ShaderUtil;
import com.lorsanex.cloudread.model.imagefilter.GPUImage;
import com.lorsanex.cloudread.model.imagefilter.GPUImageFilter;
import com.lorsanex.cloudread.model.imagefilter.ImageFilterGridView;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumResponse;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CorpImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the touch listener of the crop image view and as the item click listener of the filter
 * grid.
 */
public class ImageCorpActivity extends BaseActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener {
	private CorpImageView mImageView;
	private String mImagePath;
	private Rect mCorpRect;
	/**
	 * Value 0 selects the wide rectangle, the icon_bg.jpeg file and the background upload task;
	 * any other value selects the 200 px square, icon.jpeg and the icon upload task.
	 */
	private int mRectType;
	private View mButtonView;
	/**
	 * When false, confirming returns the saved local path at once instead of uploading it.
	 */
	private boolean mNeedUpload = true;

	private int mScreenWidth;
	private int mScreenHeight;

	private GPUImage mGPUImage;
	private ImageFilterGridView mImageFilterGridView;
	/**
	 * The shrunk, unfiltered bitmap from Picasso; it stays null until loading succeeds, and
	 * gesture checks, rotation and filters read it.
	 */
	private Bitmap mBitmap;
	private Button mCompareButton;
	/**
	 * Filtered copy of mBitmap; it is recycled when "original" is chosen and in onDestroy.
	 */
	private Bitmap mEffcetedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagePath = getIntent().getStringExtra("image_path_loc");
		mRectType = getIntent().getIntExtra("corp_type", 0);
		mNeedUpload = getIntent().getBooleanExtra("need_upload", true);
		setContentView(R.layout.activity_imagecorp);
		mImageView = (CorpImageView) findViewById(R.id.corp_imageview);
		mImageView.setOnTouchListener(this);
		mButtonView = findViewById(R.id.button_layout);
		// Without upload, the confirm button gets a different label.
		if (!mNeedUpload) {
			((TextView) findViewById(R.id.confirm_tv)).setText("确定");
		}
		// filter begin
		GLES20ShaderUtil.setContextInstance(this.getApplicationContext());
		mGPUImage = new GPUImage(this);
		mImageFilterGridView = (ImageFilterGridView) findViewById(R.id.horizontal_grid);
		mImageFilterGridView.setOnItemClickListener(this);

		// These two entries are handled by their name strings in onItemClick and never go through
		// the reflection path.
		List<FilterEntity> extra = new ArrayList<FilterEntity>();
		FilterEntity origin = new FilterEntity(R.drawable.filter_ori, "原图", 0,
				"original");

		FilterEntity rotate = new FilterEntity(R.drawable.imagefilter_rotate,
				"旋转", 50, "rotate");

		extra.add(origin);
		extra.add(rotate);
		mImageFilterGridView.init(extra);
		mCompareButton = (Button) findViewById(R.id.imagefilter_compare_button);
		// Holding the button shows the unfiltered bitmap and releasing it shows the filtered one;
		// returning false leaves the event unconsumed.
		mCompareButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					mImageView.setImageBitmap(mBitmap);
				if (event.getAction() == MotionEvent.ACTION_UP)
					mImageView.setImageBitmap(mEffcetedBitmap);
				return false;
			}
		});
		// OperateChooseActivity adds this extra only for camera images, so the filter grid is
		// shown only for them.
		if (getIntent().hasExtra("corp_type_nofilter")) {
			mImageFilterGridView.setVisibility(View.VISIBLE);
		}

		// filter end
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImagePath, opts);
		int bitmapW = opts.outWidth;
		int bitmapH = opts.outHeight;
		// Keeps the smaller of the width and height ratios. Example: a 4000x3000 image on a
		// 1080x1920 screen gives 0.27 and 0.64, so scale is 0.27 and the load size is 1080x810.
		float scale = 1;
		if (bitmapW > mScreenWidth) {
			scale = (float) (1.0 * mScreenWidth / bitmapW);
		}
		if (bitmapH > mScreenHeight) {
			float heightScale = (float) (1.0 * mScreenHeight / bitmapH);
			scale = Math.min(scale, heightScale);
		}
		final File file = new File(mImagePath);
		final int w = (int) (bitmapW * scale);
		final int h = (int) (bitmapH * scale);
		// A missing file only shows a toast; mBitmap stays null and mHandler never runs.
		if (file.exists()) {
			// RGB_565 uses two bytes per pixel. skipMemoryCache stops Picasso from reusing a
			// cached copy. The transformation only captures the bitmap and returns it unchanged.
			Picasso.with(this).load(file).config(Bitmap.Config.RGB_565)
					.resize(w, h).skipMemoryCache().centerInside()
					.transform(new Transformation() {

						@Override
						public Bitmap transform(Bitmap loadedImage) {
							mBitmap = loadedImage;
							// Posts to the main-thread handler so the view is set up there, not
							// inside the transformation.
							mHandler.sendEmptyMessage(0);
							return loadedImage;
						}

						@Override
						public String key() {
							return "";
						}
					}).into(mImageView, new com.squareup.picasso.Callback() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {
							// Retries at half of each dimension, e.g. 540x405 instead of 1080x810.
							Picasso.with(ImageCorpActivity.this).load(file)
									.config(Bitmap.Config.RGB_565)
									.resize(w / 2, h / 2).skipMemoryCache()
									.centerInside()
									.transform(new Transformation() {

										@Override
										public Bitmap transform(Bitmap loadedImage) {
											mBitmap = loadedImage;
											mHandler.sendEmptyMessage(0);
											return loadedImage;
										}

										@Override
										public String key() {
											return "";
										}
									}).into(mImageView);
						}
					});
		} else {
			ToastUtil.showToast("图片地址错误", Toast.LENGTH_LONG);
		}

	}

	@Override
	protected void onDestroy() {
		// Only the filtered bitmap is recycled here.
		if (mEffcetedBitmap != null) {
			mEffcetedBitmap.recycle();
			mEffcetedBitmap = null;
		}
		super.onDestroy();
	}

	public void onUpload(View v) {
		// The buttons are hidden so they can't be tapped again while the picture is saved,
		// synchronously on this thread, and uploaded.
		showProgress("上传中...");
		mButtonView.setVisibility(View.GONE);
		final String path = savePicture();
		// An empty path is how savePicture reports failure; the buttons come back so the user can
		// retry.
		if (TextUtils.isEmpty(path)) {
			ToastUtil.showToast("裁剪图片失败", Toast.LENGTH_LONG);
			dismissProgress();
			mButtonView.setVisibility(View.VISIBLE);
		} else {
			if (mNeedUpload) {
				uploadImage(path);
			} else {
				// The caller receives the path under the same key this activity reads its input
				// from.
				Intent data = new Intent();
				data.putExtra("image_path_loc", path);
				setResult(RESULT_OK, data);
				finish();
			}

		}

	}

	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * A gesture keeps three matrices: mMatrixSaved is the matrix at gesture start, mMatrixTemp is
	 * a candidate, and mMatrix is the one accepted and displayed.
	 */
	private int mCurMode = NONE;// 移动模式
	private static final int NONE = 0; // 初始化
	private static final int DRAG = 1; // 拖动
	private static final int ZOOM = 2; // 缩放，旋转
	private float xDown = 0.0F;
	private float yDown = 0.0F;
	private PointF mMidPoint = new PointF();
	private float mOldDist = 1f;
	private float mOldRotation = 0.0F;
	private Matrix mMatrix = new Matrix();
	private Matrix mMatrixTemp = new Matrix();
	private Matrix mMatrixSaved = new Matrix();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking removes the pointer index, so a second finger's down and up events match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mCurMode = DRAG;
			xDown = event.getX();
			yDown = event.getY();
			// A snapshot taken at gesture start lets each move be computed from the start rather
			// than added up per event.
			mMatrixSaved.set(mMatrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mCurMode = ZOOM;
			mOldDist = spacing(event);
			mOldRotation = rotation(event);
			mMatrixSaved.set(mMatrix);
			midPoint(mMidPoint, event);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; the remaining finger moves nothing until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mCurMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCurMode == ZOOM) {
				// Scale and angle are relative to the values at the second touch, around the first
				// midpoint. Example: fingers moving from 200 px apart at 0° to 300 px apart at 30°
				// give scale 1.5 and a 30° rotation.
				mMatrixTemp.set(mMatrixSaved);
				float newRotation = rotation(event) - mOldRotation;// 旋转的角度
				float newDist = spacing(event);
				float scale = newDist / mOldDist;// 该次缩放的比例
				mMatrixTemp.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
				mMatrixTemp
						.postRotate(newRotation, mMidPoint.x, mMidPoint.y);
				// A rejected candidate leaves mMatrix unchanged, so the image stays at its last
				// allowed position.
				if (!matrixCheck()) {
					mMatrix.set(mMatrixTemp);
				}
			} else if (mCurMode == DRAG) {
				mMatrixTemp.set(mMatrixSaved);
				float xMove = event.getX() - xDown;
				float yMove = event.getY() - yDown;
				mMatrixTemp.postTranslate(xMove, yMove);
				if (!matrixCheck()) {
					mMatrix.set(mMatrixTemp);
				}
			}
			break;
		default:
			break;
		}
		// Returning true keeps the view receiving the rest of the gesture.
		mImageView.setImageMatrix(mMatrix);
		return true;
	}

	/**
	 * Buffer reused by matrixCheck and centerPoint.
	 */
	private float[] mMatrixValues = new float[9];

	/**
	 * 判断变换后的图片是否越界：太小、太大或移出屏幕时返回true
	 */
	private boolean matrixCheck() {
		if (mBitmap == null) {
			return false;
		}
		// Values 0 to 5 are the affine terms (scale/skew x, translate x, skew/scale y, translate
		// y). The corners are the mapped points (0,0), (w,0), (0,h) and (w,h) of the bitmap.
		mMatrixTemp.getValues(mMatrixValues);
		// 图片4个顶点的坐标
		int x1 = (int) mMatrixValues[2];
		int y1 = (int) mMatrixValues[5];
		int x2 = (int) ((mMatrixValues[0] * mBitmap.getWidth()) + mMatrixValues[2]);
		int y2 = (int) ((mMatrixValues[3] * mBitmap.getWidth()) + mMatrixValues[5]);
		int x3 = (int) ((mMatrixValues[1] * mBitmap.getHeight()) + mMatrixValues[2]);
		int y3 = (int) ((mMatrixValues[4] * mBitmap.getHeight()) + mMatrixValues[5]);
		int x4 = (int) ((mMatrixValues[0] * mBitmap.getWidth())
				+ (mMatrixValues[1] * mBitmap.getHeight()) + mMatrixValues[2]);
		int y4 = (int) ((mMatrixValues[3] * mBitmap.getWidth())
				+ (mMatrixValues[4] * mBitmap.getHeight()) + mMatrixValues[5]);
		// 图片宽度
		double width = Math
				.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		// The width above is the length of the mapped top edge, so rotation does not change it.
		// With a 1080 px screen, widths from 360 to 4320 pass.
		if (width < mScreenWidth / 3 || width > mScreenWidth * 4) { // 缩放比例不能太小或者太大
			return true;
		}
		// Rejects the candidate when all four corners lie in the outer third on one side, for
		// example every x below 360 on a 1080 px screen.
		if ((x1 < mScreenWidth / 3 && x2 < mScreenWidth / 3
				&& x3 < mScreenWidth / 3 && x4 < mScreenWidth / 3)
				|| (x1 > mScreenWidth * 2 / 3 && x2 > mScreenWidth * 2 / 3
						&& x3 > mScreenWidth * 2 / 3 && x4 > mScreenWidth * 2 / 3)
				|| (y1 < mScreenHeight / 3 && y2 < mScreenHeight / 3
						&& y3 < mScreenHeight / 3 && y4 < mScreenHeight / 3)
				|| (y1 > mScreenHeight * 2 / 3 && y2 > mScreenHeight * 2 / 3
						&& y3 > mScreenHeight * 2 / 3 && y4 > mScreenHeight * 2 / 3)) {
			return true;
		}
		return false;
	}

	/** 计算两个触摸点之间的距离 */
	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are measured; any further fingers are ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 计算两个触摸点的中点 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** 计算两个手指之间的旋转角度 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// atan2 of the vector from pointer 1 to pointer 0 gives degrees in the range -180 to 180;
		// a delta of (0,100) gives 90.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * 获取图片中心点，用作旋转中心
	 */
	private int[] centerPoint() {
		// Reads mMatrixTemp rather than mMatrix, so callers must load it first; the result is the
		// center of the bounding box of the four mapped corners.
		mMatrixTemp.getValues(mMatrixValues);
		// 图片4个顶点的坐标
		int x1 = (int) mMatrixValues[2];
		int y1 = (int) mMatrixValues[5];
		int x2 = (int) ((mMatrixValues[0] * mBitmap.getWidth()) + mMatrixValues[2]);
		int y2 = (int) ((mMatrixValues[3] * mBitmap.getWidth()) + mMatrixValues[5]);
		int x3 = (int) ((mMatrixValues[1] * mBitmap.getHeight()) + mMatrixValues[2]);
		int y3 = (int) ((mMatrixValues[4] * mBitmap.getHeight()) + mMatrixValues[5]);
		int x4 = (int) ((mMatrixValues[0] * mBitmap.getWidth())
				+ (mMatrixValues[1] * mBitmap.getHeight()) + mMatrixValues[2]);
		int y4 = (int) ((mMatrixValues[3] * mBitmap.getWidth())
				+ (mMatrixValues[4] * mBitmap.getHeight()) + mMatrixValues[5]);
		int[] center = new int[] { (max(x1, x2, x3, x4) + min(x1, x2, x3, x4)) / 2,
				(max(y1, y2, y3, y4) + min(y1, y2, y3, y4)) / 2 };
		return center;
	}

	private int max(int a, int b, int c, int d) {
		return Math.max(Math.max(a, b), Math.max(c, d));
	}

	private int min(int a, int b, int c, int d) {
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	private String savePicture() {
		String path = "";
		if (mRectType == 0) {
			// Files go in app-internal storage and each save overwrites the previous one of the
			// same type.
			path = getFilesDir().getAbsolutePath() + "/icon_bg.jpeg";
		} else {
			path = getFilesDir().getAbsolutePath() + "/icon.jpeg";
		}

		// A missing bitmap turns into an empty path, which callers treat as failure.
		Bitmap bm = mImageView.getBitmap();
		if (bm == null) {
			path = "";
		} else {
			try {
				File file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(path);
				boolean again = false;
				int compress = 80;
				// 内存不足时逐步降低压缩质量重试
				do {
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, compress, out);
						again = false;
					} catch (OutOfMemoryError e) {
						again = true;
						compress = compress - 5;
						out.close();
						out = new FileOutputStream(path);
					}
				} while (again && compress > 0);
				out.flush();
				out.close();
				if (again) {
					path = "";
				}
				// The bitmap is recycled after writing, whether writing succeeded or not, unless
				// an IOException skipped this step.
				bm.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				path = "";
			} catch (IOException e) {
				e.printStackTrace();
				path = "";
			}
		}
		return path;
	}

	private void uploadImage(final String path) {
		// Success means a non-null result with code 200. The server message is returned as
		// "image_path_net" next to the local path, and the buttons reappear on either outcome.
		if (mRectType == 0) {
			new AbsIconBackgroundUploadTask(path) {

				@Override
				public void onTaskExecuted(AlbumResponse result) {
					if (result != null && 200 == result.getmResponseCode()) {
						Intent data = new Intent();
						data.putExtra("image_path_loc", path);
						data.putExtra("image_path_net",
								result.getmResponseMessage());
						setResult(RESULT_OK, data);
						finish();
					} else {
						ToastUtil.showToast("上传失败", Toast.LENGTH_LONG);
					}

					dismissProgress();
					mButtonView.setVisibility(View.VISIBLE);

				}
			}.execute();
		} else {
			// Unlike the branch above, this task also handles exceptions by restoring the buttons
			// and toasting the message.
			new AbsIconUploadTask(path) {

				@Override
				public void onTaskExecuted(AlbumResponse result) {
					if (result != null && 200 == result.getmResponseCode()) {
						Intent data = new Intent();
						data.putExtra("image_path_loc", path);
						data.putExtra("image_path_net",
								result.getmResponseMessage());
						setResult(RESULT_OK, data);
						finish();
					} else {
						ToastUtil.showToast("上传失败", Toast.LENGTH_LONG);
					}

					dismissProgress();
					mButtonView.setVisibility(View.VISIBLE);

				}

				@Override
				public void onTaskException(Exception e) {
					dismissProgress();
					mButtonView.setVisibility(View.VISIBLE);
					ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
				}

			}.execute();
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread once per loaded bitmap, when the view already has its size:
			// a bitmap loaded before the first layout waits for it, as the crop rect needs the size.
			if (mImageView.getWidth() == 0) {
				sendEmptyMessageDelayed(0, 50);
				return;
			}
			// GPUImage keeps the unfiltered bitmap as the source for later filters.
			mGPUImage.setImage(mBitmap);
			// 不使用预设的缩放方式
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);

			int viewWidth = mImageView.getWidth();
			int viewHeight = mImageView.getHeight();

			// 设置矩形框位置
			if (mRectType == 0) {
				// The wide rectangle has 10 px side margins, a height of 5/8 of the view width,
				// and is centered vertically. In a 1080x1600 view it spans 10,463 to 1070,1137.
				int left = 10;
				int right = viewWidth - 10;
				int top = (viewHeight / 2 - mImageView.getWidth() * 5 / 8 / 2);
				int bottom = mImageView.getWidth() * 5 / 8 / 2 + viewHeight / 2;
				mCorpRect = new Rect(left, top, right, bottom);
			} else {
				int width = 200;
				int left = (viewWidth - width) / 2;
				int right = (viewWidth + width) / 2;
				int top = (viewHeight - width) / 2;
				int bottom = (viewHeight + width) / 2;
				mCorpRect = new Rect(left, top, right, bottom);
			}

			mImageView.setRect(mCorpRect);
			// Starts from the view's own image matrix, which the MATRIX scale type now applies.
			mMatrixTemp.set(mImageView.getImageMatrix());
			int bitmap_width = mBitmap.getWidth();
			int bitmap_height = mBitmap.getHeight();

			int dx = 0;
			int dy = 0;
			// A side smaller than the view is centered by half the gap; a 1080x810 bitmap in a
			// 1080x1600 view gets dx 0 and dy 395.
			if (bitmap_width < viewWidth) {
				dx = (viewWidth - bitmap_width) >> 1;
			}
			if (bitmap_height < viewHeight) {
				dy = (viewHeight - bitmap_height) >> 1;
			}
			// Only when both sides are larger is the bitmap scaled, by the smaller of the x and y
			// factors, to fit inside the view, and then centered.
			if (bitmap_width > viewWidth && bitmap_height > viewHeight) {
				// 如果图片宽度、高度大于控件的宽度、高度，则缩放一下图片
				float scaleX = viewWidth * 1.f / bitmap_width;
				float scaleY = viewHeight * 1.f / bitmap_height;
				float scale = Math.min(scaleX, scaleY);
				mMatrixTemp.postScale(scale, scale);
				dx = (int) ((viewWidth - bitmap_width * scale) / 2);
				dy = (int) ((viewHeight - bitmap_height * scale) / 2);
			}

			mMatrixTemp.postTranslate(dx, dy);
			mImageView.setImageMatrix(mMatrixTemp);
			// The setup matrix is copied to mMatrix so the first gesture starts from it.
			mMatrix.set(mMatrixTemp);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击调用对应的滤镜
		FilterEntity entity = mImageFilterGridView.onItemClick(position);
		String funcation = entity.mFilterClassName;
		if (funcation.equals("rotate")) {
			if (mBitmap != null) {
				// centerPoint reads mMatrixTemp, so it gets the current matrix first.
				mMatrixTemp.set(mMatrix);
				int[] centerPoint = centerPoint();
				mMatrixTemp.postRotate(90, centerPoint[0], centerPoint[1]);
				mMatrix.set(mMatrixTemp);
				mImageView.setImageMatrix(mMatrix);
			}
		} else if (funcation.equals("original")) {
			mImageView.setImageBitmap(mBitmap);
			if (mEffcetedBitmap != null) {
				mEffcetedBitmap.recycle();
				mEffcetedBitmap = null;
			}
			mCompareButton.setVisibility(View.INVISIBLE);
		} else {
			try {
				@SuppressWarnings("rawtypes")
				Class c = Class
						.forName("com.lorsanex.cloudread.model.imagefilter."
								+ entity.mFilterClassName);
				GPUImageFilter filter = (GPUImageFilter) c.newInstance();
				mGPUImage.setFilter(filter);
				mEffcetedBitmap = mGPUImage.getBitmapWithFilterApplied();
				mImageView.setImageBitmap(mEffcetedBitmap);
				mCompareButton.setVisibility(View.VISIBLE);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// The error is caught, so the view keeps its previous bitmap and only a toast is
				// shown.
				ToastUtil.showToast("内存不足，重启应用重试", Toast.LENGTH_LONG);
			}
		}
	}
}

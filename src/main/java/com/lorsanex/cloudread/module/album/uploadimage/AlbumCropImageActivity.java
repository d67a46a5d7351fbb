/*
 * Shows a local image for album upload and lets the user drag it with one finger or pinch-zoom and
 * rotate it with two. A horizontal grid lets the user apply a GPU filter or turn the image 90
 * degrees. The image is loaded scaled to fit the screen. Once it is decoded, a handler message
 * gives the bitmap to GPUImage and builds the starting matrix. Gestures and turns build a
 * candidate in mMatrixTemp and copy it to mMatrix only when the bounds check accepts it. Continue
 * draws the filtered bitmap through mMatrix, cuts it to the view, saves it as a JPEG and passes
 * the path to AblumListActivity.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.imagefilter.FilterEntity;
import com.lorsanex.cloudread.model.imagefilter.GLES20ShaderUtil;
import com.lorsanex.cloudread.model.imagefilter.GPUImage;
import com.lorsanex.cloudread.model.imagefilter.GPUImageFilter;
import com.lorsanex.cloudread.model.imagefilter.ImageFilterGridView;
import com.lorsanex.cloudread.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片至相册，裁剪界面
 * 
 */
public class AlbumCropImageActivity extends BaseActivity implements
		View.OnTouchListener, android.widget.AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Touch modes: no gesture, one-finger pan, or two-finger pinch with rotation.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private ImageView mImageView;
	/**
	 * Recycled in onDestroy and when the original entry is chosen in the filter grid.
	 */
	private Bitmap mEffcetedBitmap;

	private RelativeLayout btBack;
	private Button mRightButton;
	/**
	 * Finger position at ACTION_DOWN; each move pans by the offset from here, applied to
	 * mMatrixSaved.
	 */
	private float xDown = 0;
	private float yDown = 0;
	private PointF mMidPoint = new PointF();
	/**
	 * Finger spacing and angle in degrees when the second finger lands; later moves scale by the
	 * spacing ratio and rotate by the angle difference.
	 */
	private float mOldDist = 1f;
	private float mOldRotation = 0f;
	/**
	 * mMatrix is the matrix shown, mMatrixTemp the candidate being tested, and mMatrixSaved the
	 * snapshot taken when a gesture starts.
	 */
	private Matrix mMatrix = new Matrix();
	private Matrix mMatrixTemp = new Matrix();
	private Matrix mMatrixSaved = new Matrix();
	private int mCurMode = NONE;
	private String mImagePath;
	private int mScreenWidth, mScreenHeight;
	private GPUImage mGPUImage;
	private ImageFilterGridView mImageFilterGridView;
	/**
	 * The decoded, screen-fitted image; it stays null until Picasso's transform runs, and several
	 * methods check for that.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ablum_cropimage);
		btBack = (RelativeLayout) findViewById(R.id.left_top_button);
		TextView topTextView = (TextView) findViewById(R.id.top_title);
		topTextView.setText(getString(R.string.crop_title));
		mRightButton = (Button) findViewById(R.id.right_button);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText(R.string.ablum_contiue);

		btBack.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		// Path of the local file to crop, passed under the "image_path_loc" key.
		mImagePath = getIntent().getStringExtra("image_path_loc");
		mImageView = (ImageView) findViewById(R.id.corp_imageview);
		mImageView.setOnTouchListener(this);
		GLES20ShaderUtil.setContextInstance(getApplicationContext());
		mGPUImage = new GPUImage(this);

		mImageFilterGridView = (ImageFilterGridView) findViewById(R.id.horizontal_grid);
		mImageFilterGridView.setVisibility(View.VISIBLE);
		mImageFilterGridView.setOnItemClickListener(this);
		List<FilterEntity> extra = new ArrayList<FilterEntity>();
		// The "original" class name is what onItemClick treats as removing the filter.
		extra.add(new FilterEntity(R.drawable.filter_ori, "原图", 0, "original"));
		mImageFilterGridView.init(extra);
		// 初始化屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 先设置仅获取边界
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// decoded.
		BitmapFactory.decodeFile(mImagePath, opts);
		// 获取图像的长宽
		int bitmapW = opts.outWidth;
		int bitmapH = opts.outHeight;

		// 初始化缩放比例
		float scaleW = 1;
		float scaleH = 1;
		float scale = 1;
		// The smaller of the two ratios is used, and images are never enlarged. Example: screen
		// 1080x1920 and image 4000x3000 give scaleW 0.27 and scaleH 0.64, so scale is 0.27 and the
		// target is 1080x810.
		if (bitmapW > mScreenWidth) {
			scaleW = (float) (1.0 * mScreenWidth / bitmapW);
		}
		scale = scaleW;
		if (bitmapH > mScreenHeight) {
			scaleH = (float) (1.0 * mScreenHeight / bitmapH);
			scale = scaleH;
			if (scaleW < scale) {
				scale = scaleW;
			}
		}
		final File file = new File(mImagePath);
		final int w = (int) (bitmapW * scale);
		final int h = (int) (bitmapH * scale);

		if (file.exists()) {
			Picasso.with(AlbumCropImageActivity.this)
					.load(file)
					.config(Bitmap.Config.RGB_565)
					.resize(w, h).skipMemoryCache().centerInside()
					.transform(new Transformation() {
						@Override
						public String key() {
							return "";
						}

						@Override
						public Bitmap transform(Bitmap loadedImage) {
							mBitmap = loadedImage;
							mHandler.sendEmptyMessage(0);
							return loadedImage;
						}
					}).into(mImageView, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							// 加载失败时以一半尺寸重新加载
							Picasso.with(AlbumCropImageActivity.this)
									.load(file).config(Bitmap.Config.RGB_565)
									.resize(w / 2, h / 2).skipMemoryCache()
									.centerInside()
									.transform(new Transformation() {
										@Override
										public String key() {
											return "";
										}

										@Override
										public Bitmap transform(
												Bitmap loadedImage) {
											mBitmap = loadedImage;
											mHandler.sendEmptyMessage(0);
											return loadedImage;
										}
									}).into(mImageView);
						}
					});
		} else {
			// mBitmap stays null here, so matrixCheck accepts every move and rotate does nothing.
			ToastUtil.showToast("图片地址错误", Toast.LENGTH_LONG);
		}

	}

	/**
	 * Gives the bitmap to GPUImage, switches the view to matrix scaling, and builds a start matrix
	 * that centres the image, keeping it in mMatrix as the gesture baseline.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mGPUImage.setImage(mBitmap);
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			int vWidth = mImageView.getWidth();
			int vHeight = mImageView.getHeight();

			mImageView.setImageBitmap(mBitmap);

			// 以ImageView当前的矩阵为基础进行变换
			mMatrixTemp.set(mImageView.getImageMatrix());

			int biWidth = mBitmap.getWidth();
			int biHeight = mBitmap.getHeight();
			int dx = 0;
			int dy = 0;
			// The >> 1 halves the gap. Example: a 1080x1500 view and a 1080x810 bitmap give dx 0
			// and dy 345.
			if (biWidth < vWidth) {
				dx = ((vWidth - biWidth) >> 1);
			}
			if (biHeight < vHeight) {
				dy = ((vHeight - biHeight) >> 1);
			}


			// 使图片宽度或高度与界面相等
			if (biWidth > vWidth && biHeight > vHeight) {
				mMatrixTemp.postScale(vWidth * 1f / biWidth, vHeight * 1f
						/ biHeight);
			}

			// 使图片处于界面中心
			mMatrixTemp.postTranslate(dx, dy);
			mImageView.setImageMatrix(mMatrixTemp);
			mMatrix.set(mMatrixTemp);

		};
	};

	@Override
	protected void onDestroy() {
		if (mEffcetedBitmap != null) {
			mEffcetedBitmap.recycle();
			mEffcetedBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Masking removes the pointer index, so the second finger's down and up arrive as
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mCurMode = DRAG;
			xDown = event.getX();
			yDown = event.getY();
			// Each move applies the total offset from the down point to this snapshot, so steps do
			// not add up.
			mMatrixSaved.set(mMatrix);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, and moves are ignored until a fresh ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mCurMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCurMode == ZOOM) {
				mMatrixTemp.set(mMatrixSaved);
				// Example: fingers 200 px apart moving to 300 px give a scale of 1.5, and an angle
				// going from 10 to 40 degrees turns the image 30 degrees about the midpoint.
				float newRot = rotation(event) - mOldRotation;
				float newDist = spacing(event);
				float scale = newDist / mOldDist;
				mMatrixTemp.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
				mMatrixTemp.postRotate(newRot, mMidPoint.x, mMidPoint.y);
				// A rejected candidate leaves mMatrix at its last accepted value, so the image
				// stops at the limit.
				if (!matrixCheck())
					mMatrix.set(mMatrixTemp);
			} else if (mCurMode == DRAG) {
				mMatrixTemp.set(mMatrixSaved);
				mMatrixTemp.postTranslate(event.getX() - xDown, event.getY()
						- yDown);
				if (!matrixCheck())
					mMatrix.set(mMatrixTemp);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mCurMode = ZOOM;
			// ACTION_POINTER_DOWN means two pointers exist, which spacing, rotation and midPoint
			// all read.
			mOldDist = spacing(event);
			mOldRotation = rotation(event);
			mMatrixSaved.set(mMatrix);
			midPoint(mMidPoint, event);
			break;
		}
		// The view matrix is set on every event, including down and up.
		mImageView.setImageMatrix(mMatrix);

		// Returning true keeps the rest of the gesture's events coming to this listener.
		return true;

	}

	/**
	 * 检查变换后的图片是否过小、过大或移出屏幕过多，是则返回true
	 */
	private boolean matrixCheck() {
		// Without a bitmap there are no corners to test, so any matrix passes.
		if(mBitmap == null){
			return false;
		}
		// Values 0, 1, 3 and 4 scale or skew, and values 2 and 5 translate. Corners (0,0), (w,0),
		// (0,h) and (w,h) map through x' = v0*x + v1*y + v2 and y' = v3*x + v4*y + v5.
		mMatrixTemp.getValues(matrixValues);
		int x1 = (int) (matrixValues[2]);
		int y1 = (int) (matrixValues[5]);

		int x2 = (int) (matrixValues[0] * mBitmap.getWidth() + matrixValues[2]);
		int y2 = (int) (matrixValues[3] * mBitmap.getWidth() + matrixValues[5]);
		int x3 = (int) (matrixValues[1] * mBitmap.getHeight() + matrixValues[2]);
		int y3 = (int) (matrixValues[4] * mBitmap.getHeight() + matrixValues[5]);
		int x4 = (int) (matrixValues[0] * mBitmap.getWidth()
				+ matrixValues[1] * mBitmap.getHeight() + matrixValues[2]);
		int y4 = (int) (matrixValues[3] * mBitmap.getWidth()
				+ matrixValues[4] * mBitmap.getHeight() + matrixValues[5]);

		// This is the length of the mapped top edge, which rotation does not change. With a 1080
		// px screen, widths below 360 or above 4320 are rejected.
		double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
		if (width < mScreenWidth / 3
				|| width > 4 * mScreenWidth) {
			return true;
		}

		// Also rejects the move when all four corners lie in the left third, the right third, the
		// top third or the bottom third of the screen.
		return (x1 < mScreenWidth / 3 && x2 < mScreenWidth / 3
				&& x3 < mScreenWidth / 3 && x4 < mScreenWidth / 3)
				|| (x1 > mScreenWidth * 2 / 3 && x2 > mScreenWidth * 2 / 3
						&& x3 > mScreenWidth * 2 / 3 && x4 > mScreenWidth * 2 / 3)
				|| (y1 < mScreenHeight / 3 && y2 < mScreenHeight / 3
						&& y3 < mScreenHeight / 3 && y4 < mScreenHeight / 3)
				|| (y1 > mScreenHeight * 2 / 3 && y2 > mScreenHeight * 2 / 3
						&& y3 > mScreenHeight * 2 / 3 && y4 > mScreenHeight * 2 / 3);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle of the line from pointer 1 to pointer 0, from -180 to 180 degrees.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	
	/**
	 * Shared scratch buffer that matrixCheck and centerPoint overwrite on each call.
	 */
	private float[] matrixValues = new float[9];

	/**
	 * Centre of the box around the four mapped corners of mMatrixTemp; callers must set
	 * mMatrixTemp first, and mBitmap must not be null. Example: corner x values 100, 500, 100 and
	 * 500 give 300.
	 */
	private int[] centerPoint() {
		mMatrixTemp.getValues(matrixValues);

		int x1 = (int) (matrixValues[2]);
		int y1 = (int) (matrixValues[5]);

		int x2 = (int) (matrixValues[0] * mBitmap.getWidth() + matrixValues[2]);
		int y2 = (int) (matrixValues[3] * mBitmap.getWidth() + matrixValues[5]);
		int x3 = (int) (matrixValues[1] * mBitmap.getHeight() + matrixValues[2]);
		int y3 = (int) (matrixValues[4] * mBitmap.getHeight() + matrixValues[5]);
		int x4 = (int) (matrixValues[0] * mBitmap.getWidth()
				+ matrixValues[1] * mBitmap.getHeight() + matrixValues[2]);
		int y4 = (int) (matrixValues[3] * mBitmap.getWidth()
				+ matrixValues[4] * mBitmap.getHeight() + matrixValues[5]);

		int center[] = {
				(max(x1, x2, x3, x4) + min(x1, x2, x3, x4)) / 2,
				(max(y1, y2, y3, y4) + min(y1, y2, y3, y4)) / 2 };

		return center;
	}

	private int max(int x1, int x2, int x3, int x4) {
		return Math.max(Math.max(x1, x2), Math.max(x3, x4));
	}

	private int min(int x1, int x2, int x3, int x4) {
		return Math.min(Math.min(x1, x2), Math.min(x3, x4));
	}

	/**
	 * 将应用滤镜后的图片保存到应用目录
	 * 
	 * @return 保存的路径，失败时返回空字符串
	 */
	private String savePicture() {

		// 获取path
		String path = "";
		// The file name is fixed, so each save overwrites the last one.
		path = this.getFilesDir().getAbsolutePath() + "/icon.jpeg";
		Bitmap bm = mGPUImage.getBitmapWithFilterApplied();
		if (bm == null) {
			return "";
		}
		// What the view shows: the picture moved, scaled and turned by mMatrix, cut to the view.
		RectF shown = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		// mapRect gives the box around the transformed image, and clipping it to the view gives
		// the crop. Example: 1080x810 shifted down 345 in a 1080x1500 view gives
		// (0,345,1080,1155), a 1080x810 result.
		mMatrix.mapRect(shown);
		shown.intersect(0, 0, mImageView.getWidth(), mImageView.getHeight());
		Bitmap cropped = Bitmap.createBitmap(Math.round(shown.width()), Math.round(shown.height()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		// Shifting the canvas by the crop's top-left corner puts the visible part at the bitmap's
		// origin.
		canvas.translate(-shown.left, -shown.top);
		canvas.drawBitmap(bm, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		// From here bm is the cropped bitmap; the filtered source is recycled.
		bm.recycle();
		bm = cropped;
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			out = new FileOutputStream(path);
			// 设置压缩质量
			int quality = 80;
			boolean outOfMemory = false;
			// After each OutOfMemoryError, quality drops by 5 and the stream is reopened to clear
			// partial output. Tries run 80, 75 and so on down to 5, sixteen in all.
			do {
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
					outOfMemory = false;
				} catch (OutOfMemoryError e) {
					quality -= 5;
					outOfMemory = true;
					out.close();
					out = new FileOutputStream(path);
				}
			} while (outOfMemory && quality > 0);
			if (outOfMemory) {
				return "";
			}
			out.flush();
			out.close();
			bm.recycle();
			return path;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also closes the stream on the exception paths; closing it again after the normal
			// close does nothing.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";

	}

	/**
	 * Dispatches on the entry's class name: "rotate" turns the view, "original" drops the filter,
	 * and any other name is loaded as a filter class.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FilterEntity entity = mImageFilterGridView.onItemClick(position);
		String funcation = entity.mFilterClassName;
		if (funcation.equals("rotate")) {
			if (mBitmap != null) {
				// This turn skips matrixCheck, so it is applied even when a drag would be refused.
				mMatrixTemp.set(mMatrix);
				int[] center = centerPoint();

				// The turn is 90 degrees about the centre of the image's current box, so the image
				// stays in place.
				mMatrixTemp.postRotate(90, center[0], center[1]);

				mMatrix.set(mMatrixTemp);
				mImageView.setImageMatrix(mMatrix);
			}
		} else if (funcation.equals("original")) {
			// Saving calls getBitmapWithFilterApplied, so it now uses this plain filter.
			mGPUImage.setFilter(new GPUImageFilter());
			mImageView.setImageBitmap(mBitmap);
			if (mEffcetedBitmap != null) {
				mEffcetedBitmap.recycle();
				mEffcetedBitmap = null;
			}
		} else {
			Class<?> c;
			try {
				// The name is resolved inside the imagefilter package, and the class needs a
				// public no-argument constructor. Lookup failures are only logged, and the view is
				// left as it was.
				c = Class.forName("com.lorsanex.cloudread.model.imagefilter."
						+ entity.mFilterClassName);
				GPUImageFilter filter = (GPUImageFilter) c.newInstance();
				mGPUImage.setFilter(filter);
				// Only the bitmap changes; mMatrix still holds the user's position, scale and
				// turn.
				Bitmap filteredBitmap = mGPUImage.getBitmapWithFilterApplied();
				mImageView.setImageBitmap(filteredBitmap);
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			} catch (InstantiationException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				ToastUtil.showToast("内存不足，重启应用重试", Toast.LENGTH_LONG);
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			finish();
			break;
		case R.id.right_button:
			// An empty path means saving failed, and the screen stays open.
			String path = savePicture();
			if (TextUtils.isEmpty(path)) {
				ToastUtil.showToast("裁剪图片失败", Toast.LENGTH_LONG);
				return;
			}
			ArrayList<String> list = new ArrayList<String>();
			list.add(path);
			// The saved path goes to AblumListActivity as a one-item list under "PictureList", and
			// this screen closes.
			Intent intent = new Intent(this, AblumListActivity.class);
			intent.putStringArrayListExtra("PictureList", list);
			startActivity(intent);
			finish();
			break;
		}

	}

}

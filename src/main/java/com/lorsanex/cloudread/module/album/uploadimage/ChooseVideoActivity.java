/*
 * Lets the user pick up to IMAGE_COUNT videos from device storage, grouped by folder, and returns
 * their paths to the caller. onCreate shows a modal progress dialog and starts ScanThread, which
 * reads video paths from the MediaStore, groups them by parent directory, and then posts one
 * message per folder followed by a finish message. mHandler adds those folders to the strip and
 * shows the first folder's videos in the grid. The chosen paths live in choosedPicturesMap, which
 * the grid adapter, the title counter and the upload button all share. Thumbnails come from an
 * in-memory LRU cache that AsyncTasks fill.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.ImageFolderInfo;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseVideoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String PICASSO_CACHE_KEY = "ChooseVideoActivity";

	
	/**
	 * The cap on chosen videos. The title counter shows IMAGE_COUNT minus the selection size, so 3
	 * chosen videos show 7.
	 */
	private static final int IMAGE_COUNT = 10;
	private ProgressDialog mProgressDialog;


	/**
	 * Message codes that ScanThread sends to mHandler: one for each new folder, then one when
	 * scanning ends.
	 */
	private static final int TYP_ADD_FOLDER = 0;
	private static final int TYP_LOAD_FINISH = 1;
	private Picasso mImgLoader;

	private HorizontalListView mLVDirectory;
	private CatalogAdapter catalogAdapter;
	private PicturesAdapter picturesAdapter;
	/**
	 * Cleared on detach and on destroy so the scan loop stops before its next cursor row.
	 */
	private volatile boolean threadSwitch = true;
	/**
	 * Created with the activity but started only at the end of onCreate, after the adapters exist,
	 * because its messages make mHandler call catalogAdapter.
	 */
	private Thread mThread = new ScanThread();
	private HorizontalListView mSelectedListView = null;
	private GridView mImageGridView = null;
	private TextView descriptionTv = null;
	private RelativeLayout backBtn = null;
	private Button saveBtn = null;

	/**
	 * Folders found so far while scanning, keyed by directory path
	 */
	private Map<String, ImageFolderInfo> mTempFolderInfoKV = new HashMap<String, ImageFolderInfo>();

	/**
	 * Folders that contain videos
	 */
	private ArrayList<ImageFolderInfo> catalogList = new ArrayList<ImageFolderInfo>();

	/**
	 * Videos of the currently shown folder
	 */
	private ArrayList<String> picturesList = new ArrayList<String>();

	/**
	 * Videos that have been chosen
	 */
	private ArrayList<String> choosedPictureList = new ArrayList<String>();

	/**
	 * The live selection. Only key presence matters and each value is true. Its size is checked
	 * against IMAGE_COUNT before any add.
	 */
	private Map<String, Boolean> choosedPicturesMap = new HashMap<String, Boolean>();
	private  MyVideoThumbLoader mVideoThumbLoader = new MyVideoThumbLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_photo);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("\u8bf7\u7a0d\u540e");
		// Non-cancelable, so the user waits until mHandler dismisses it on TYP_LOAD_FINISH.
		mProgressDialog.show();
		mImgLoader = Picasso.with(getApplicationContext());
		initView();
		initData();
		mThread.start();
	}
	/**
	 * Index into catalogList of the highlighted folder. It starts at 0 to match the first folder
	 * that is shown when scanning finishes.
	 */
	private int choosedFolderPosition = 0;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Rebuilt from the map keys because the map holds the current selection and the list is
		// refreshed only here and in onClick.
		choosedPictureList.clear();
		choosedPictureList.addAll(choosedPicturesMap.keySet());
		outState.putStringArrayList("choosedPictureList", choosedPictureList);
        outState.putStringArrayList("picturesList", picturesList);
        super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Turns the saved list back into map keys and recomputes the counter from the restored
		// size.
		choosedPictureList = savedInstanceState.getStringArrayList("choosedPictureList");
		for (String path : choosedPictureList) {
			choosedPicturesMap.put(path, true);
		}
		descriptionTv.setText("\u53ef\u9009 " + (IMAGE_COUNT - choosedPicturesMap.size()) + " \u4e2a\u89c6\u9891");
		picturesList =savedInstanceState.getStringArrayList("picturesList");
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initView() {
		backBtn = (RelativeLayout) findViewById(R.id.left_top_button);
		saveBtn = (Button) findViewById(R.id.right_button);
		backBtn.setVisibility(View.VISIBLE);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText(R.string.ablum_upload);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		mLVDirectory = (HorizontalListView) findViewById(R.id.choose_lv_directory);
		mSelectedListView = (HorizontalListView) findViewById(R.id.choose_listview);
		mImageGridView = (GridView) findViewById(R.id.album_gridview);
		descriptionTv = (TextView) findViewById(R.id.top_title);
		descriptionTv.setText("\u53ef\u900910\u4e2a\u89c6\u9891");

	}

	private void initData() {
		catalogAdapter = new CatalogAdapter(this);
		mLVDirectory.setAdapter(catalogAdapter);
		// selecting a folder shows its videos
		mLVDirectory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before notifyDataSetChanged so the redraw moves the highlight to the
				// tapped row.
				choosedFolderPosition = position;
				catalogAdapter.notifyDataSetChanged();
				showFolderPictures(catalogList.get(position).filePathes);
			}
		});
		picturesAdapter = new PicturesAdapter(this);
		mImageGridView.setAdapter(picturesAdapter);
	}

	@Override
	public void onDetachedFromWindow() {
		// The scan loop checks threadSwitch between rows, so clearing it is what ends the loop.
		threadSwitch = false;
		mThread.interrupt();
		mVideoThumbLoader = null;
		catalogList.clear();
		System.gc();
		super.onDetachedFromWindow();
	}

	/**
	 * Created on the activity's thread, so its Looper is that thread's and catalogList is changed
	 * only there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYP_ADD_FOLDER: {
				catalogList.add((ImageFolderInfo) msg.obj);
				catalogAdapter.notifyDataSetChanged();
			}
				break;
			// Shows the first folder if one exists and then dismisses the dialog in every case,
			// including when no video was found.
			case TYP_LOAD_FINISH:
				catalogAdapter.notifyDataSetChanged();

				if (catalogList != null && catalogList.size() > 0) {
					ImageFolderInfo ifi = catalogList.get(0);
					showFolderPictures(ifi.filePathes);
				}
				 mProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private class ScanThread extends Thread {

		@Override
		public void run() {
			// Only the file-path column is requested, so cursor.getString(0) is the path.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,null, null);

			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<Message> folderMsgs = new ArrayList<Message>();
				while (cursor.moveToNext() && threadSwitch) {
					String path = cursor.getString(0);
					File file = new File(path);
					// Skips rows whose file is gone, paths containing this package's own prefix,
					// and hidden segments such as "/sdcard/.cache/a.mp4".
					if (!file.exists())
						continue;
					else if (path.contains("com.lorsanex.cloudread")
							|| path.contains("/."))
						continue;

					String dirFolder;
					ImageFolderInfo ifi;
					dirFolder = file.getParent();
					// Groups by parent directory. The first video in a directory creates its
					// folder entry, which is posted to the UI once scanning ends.
					ifi = mTempFolderInfoKV.get(dirFolder);
					if (ifi == null) {
						ifi = new ImageFolderInfo();
						ifi.folderName = file.getParentFile().getName();
						mTempFolderInfoKV.put(dirFolder, ifi);

						Message msg = new Message();
						msg.what = TYP_ADD_FOLDER;
						msg.obj = ifi;
						folderMsgs.add(msg);
					}
					ifi.filePathes.add(path);
				}
				// Sent only after the loop, so the UI thread never reads a folder's filePathes
				// while this thread is still appending to it.
				for (Message folderMsg : folderMsgs) {
					mHandler.sendMessage(folderMsg);
				}
				cursor.close();
				// The map is needed only during the scan.
				mTempFolderInfoKV.clear();
				mTempFolderInfoKV = null;
			} else if (cursor != null) {
				cursor.close();
			}
			// Sent even when the cursor is null or empty, so the progress dialog is always
			// dismissed.
			mHandler.sendEmptyMessage(TYP_LOAD_FINISH);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Finishes without a result intent, whereas the top-left button sets RESULT_CANCELED
		// explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Copies the paths instead of sharing the list, so removals from picturesList in the adapter
	 * leave the folder's own filePathes untouched.
	 */
	private void showFolderPictures(ArrayList<String> list) {
		picturesList.clear();
		picturesList.addAll(list);
		picturesAdapter.notifyDataSetChanged();
	}

	public class MyVideoThumbLoader {
		private ImageView imgView;
		private String path;

		private LruCache<String, Bitmap> lruCache;

		@SuppressLint("NewApi")
		public MyVideoThumbLoader() {
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// The budget is counted in bytes through sizeOf. For example, a 256 MB maximum heap
			// gives a 64 MB cache.
			int maxSize = maxMemory / 4;
			this.lruCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}

		public void addVideoThumbToCache(String path, Bitmap bitmap) {
			if (path != null && bitmap != null) {
				// Keeps the first bitmap cached for a path and ignores later ones.
				if (getVideoThumbToCache(path) == null) {
					lruCache.put(path, bitmap);
				}
			}
		}

		public Bitmap getVideoThumbToCache(String path) {
			return lruCache.get(path);
		}

		/**
		 * Callers set the view's tag to path before calling. A cache hit is applied synchronously,
		 * and a miss starts a task whose result is applied only if a recycled row has not been
		 * re-tagged meanwhile.
		 */
		public void showThumbByAsynctack(String path, ImageView imgview) {

			if (getVideoThumbToCache(path) == null) {
				new MyBobAsynctack(imgview, path).execute(path);

			} else {
				imgview.setImageBitmap(getVideoThumbToCache(path));
			}
		}

		class MyBobAsynctack extends AsyncTask<String, Void, Bitmap> {
			private ImageView imgView;
			private String path;

			public MyBobAsynctack(ImageView imageView, String path) {
				this.imgView = imageView;
				this.path = path;
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				// Uses the path field; params are ignored. The video frame is cropped to 120 by
				// 120.
				Bitmap thumbnail = getVideoThumbnail(path, 120, 120,
						MediaStore.Images.Thumbnails.MINI_KIND);
				MyVideoThumbLoader.this.addVideoThumbToCache(path, thumbnail);
				return thumbnail;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// only apply if the view still shows the same path
				if (imgView.getTag().equals(path)) {
					imgView.setImageBitmap(result);
				}
			}

		}
	}

	/**
	 * One row per scanned folder, with its name, its video count and a thumbnail of its first
	 * video.
	 */
	private class CatalogAdapter extends BaseAdapter {

		private Context context;

		public CatalogAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return catalogList.size();
		}

		@Override
		public ImageFolderInfo getItem(int position) {
			return catalogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatalogHolder catalogHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_grid_item_directory, null);
				catalogHolder = new CatalogHolder();
				catalogHolder.iconImageView = (ImageView) convertView
						.findViewById(R.id.choosed_gv_item_directory_iv);
				catalogHolder.catalogNameTextView = (TextView) convertView
						.findViewById(R.id.choosed_gv_item_directory_tv);
				catalogHolder.pictureNum = (TextView) convertView
						.findViewById(R.id.choosed_gv_item_directory_num);
				catalogHolder.bgView = convertView
						.findViewById(R.id.choosed_gv_item_directory_bg);
				convertView.setTag(catalogHolder);
			} else {
				catalogHolder = (CatalogHolder) convertView.getTag();
			}
			// Drawable level 1 marks the highlighted folder and 0 marks the others, so the row
			// background must be a level-aware drawable.
			if(choosedFolderPosition == position){
				
				catalogHolder.bgView.getBackground().setLevel(1);
			}else{
				
				catalogHolder.bgView.getBackground().setLevel(0);
			}

			ImageFolderInfo imageFolderInfo = catalogList.get(position);
			// Every folder has at least one path, because a folder is created only when a path is
			// about to be added to it.
			File file = new File(imageFolderInfo.filePathes.get(0));
			if (file.exists()) {
				catalogHolder.iconImageView.setTag(imageFolderInfo.filePathes
						.get(0));
				mVideoThumbLoader.showThumbByAsynctack(
						imageFolderInfo.filePathes.get(0),
						catalogHolder.iconImageView);
			} else {
				catalogHolder.iconImageView
						.setImageResource(R.drawable.news_default_img);
			}
			catalogHolder.catalogNameTextView
					.setText(imageFolderInfo.folderName);
			// Shows the folder's video count between the surrounding characters.
			catalogHolder.pictureNum.setText("\uff08" + imageFolderInfo.filePathes.size()
					+ "\uff09");
			return convertView;
		}

		private class CatalogHolder {
			View bgView;
			TextView catalogNameTextView;
			ImageView iconImageView;
			TextView pictureNum;
		}
	}

	/**
	 * One grid cell per path in picturesList. Each cell shows a thumbnail, the duration and a tick
	 * that toggles membership in choosedPicturesMap.
	 */
	private class PicturesAdapter extends BaseAdapter {
		private Context context;

		public PicturesAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return picturesList.size();
		}

		@Override
		public Object getItem(int position) {
			return picturesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicturesHolder picturesHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.videos_list_item, null);
				picturesHolder = new PicturesHolder();
				picturesHolder.iconPictureHolder = (ImageView) convertView
						.findViewById(R.id.pictures_list_item_icon);
				picturesHolder.choice_Ic = (RelativeLayout) convertView
						.findViewById(R.id.ic_choice);
				picturesHolder.choice_Ic.setTag(0);
				picturesHolder.selectorIc = (ImageView) convertView
						.findViewById(R.id.ic_selector);
				picturesHolder.videoDuration = (TextView) convertView
						.findViewById(R.id.video_duration);
				convertView.setTag(picturesHolder);
			} else {
				picturesHolder = (PicturesHolder) convertView.getTag();
			}

			final String choosedPicturePath = picturesList.get(position);
			// The tick reflects map membership at bind time, so recycled cells are redrawn
			// correctly.
			if (choosedPicturesMap.containsKey(choosedPicturePath)) {
				picturesHolder.selectorIc
						.setBackgroundResource(R.drawable.ic_tick_selected);
			} else {
				picturesHolder.selectorIc
						.setBackgroundResource(R.drawable.ic_tick_unselected);
			}

			// A final copy so the click listener updates this row's tick.
			final PicturesHolder holder = picturesHolder;
			File file = new File(choosedPicturePath);
			if (file.exists()) {
				picturesHolder.iconPictureHolder.setTag(choosedPicturePath);
				mVideoThumbLoader.showThumbByAsynctack(choosedPicturePath,
						picturesHolder.iconPictureHolder);

				// The duration is a millisecond string. Null becomes 0, which formatTime shows as
				// "0:00".
				String duration = getDuration(choosedPicturePath);

				long time = duration != null ? Long.parseLong(duration) : 0;
				String hms = formatTime(time);
				picturesHolder.videoDuration.setText(hms);
				// The listener is replaced on every bind so it always refers to the path currently
				// in this cell.
				picturesHolder.choice_Ic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks again at tap time because the file may have been deleted after
						// the cell was bound.
						File file = new File(choosedPicturePath);
						if (!file.exists()) {
							picturesList.remove(choosedPicturePath);
							picturesAdapter.notifyDataSetChanged();
							ToastUtil.showToast("\u4f60\u9009\u62e9\u7684\u56fe\u7247\u5df2\u4e0d\u5b58\u5728", Toast.LENGTH_LONG);
						} else {
							if (!choosedPicturesMap
									.containsKey(choosedPicturePath)) {
								doAddPictures();
							} else {
								choosedPicturesMap.remove(choosedPicturePath);
								int count = (IMAGE_COUNT - choosedPicturesMap
										.size());
								descriptionTv.setText("\u53ef\u9009 " + count + " \u4e2a\u89c6\u9891");
								holder.selectorIc
										.setBackgroundResource(R.drawable.ic_tick_unselected);
							}

						}
					}

					private void doAddPictures() {
						// Adds only while under the cap. With 10 chosen, a tap shows a toast and
						// the tick stays unchanged.
						if ((choosedPicturesMap.size()) < IMAGE_COUNT) {
							choosedPicturesMap.put(choosedPicturePath, true);
							int count = (IMAGE_COUNT - choosedPicturesMap
									.size());
							descriptionTv.setText("\u53ef\u9009 " + count + " \u4e2a\u89c6\u9891");
							holder.selectorIc
									.setBackgroundResource(R.drawable.ic_tick_selected);
						} else {
							ToastUtil.showToast("\u4e0d\u80fd\u592a\u8d2a\u5fc3\u54e6\uff01", Toast.LENGTH_LONG);
						}
					}
				});

			} else {
				// A missing file is dropped from the grid while binding, and the grid is
				// refreshed.
				picturesList.remove(choosedPicturePath);
				picturesAdapter.notifyDataSetChanged();
				ToastUtil.showToast("\u4f60\u9009\u62e9\u7684\u89c6\u9891\u5df2\u4e0d\u5b58\u5728",Toast.LENGTH_LONG);
			}
			return convertView;
		}
	}

	private class PicturesHolder {
		ImageView iconPictureHolder;
		RelativeLayout choice_Ic;
		ImageView selectorIc;
		TextView videoDuration;

	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		// Decodes a video frame and then center-crops it to width by height, recycling the
		// intermediate bitmap.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		threadSwitch = false;
	}

	/**
	 * Returns the duration in milliseconds as a string, or null when the metadata lacks it. The
	 * retriever is released in finally even if setDataSource throws, and failures during release
	 * are ignored.
	 */
	private String getDuration(String filePath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			String duration = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Formats milliseconds as h:m:ss, where minutes are not zero-padded and hours appear only when
	 * nonzero. For example, 3725000 gives hour 1, minute 2 and second 5, so "1:2:05"; 65000 gives
	 * "1:05".
	 */
	public String formatTime(Long ms) {

		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;

		Long hour = ms / hh;
		Long minute = (ms - hour * hh) / mi;
		Long second = (ms - hour * hh - minute * mi) / ss;

		StringBuffer sb = new StringBuffer();
		if (hour > 0) {
			sb.append(hour + ":");
		}
		if (minute > 0) {
			sb.append(minute + ":");
		} else {
			sb.append("0" + ":");
		}
		if (second >= 10) {
			sb.append(second);
		} else if (10 > second && second >= 0) {
			sb.append("0" + second);
		}
		return sb.toString();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.right_button:

			choosedPictureList.clear();
			// The map keys become the returned list, and each path is checked again before
			// returning.
			choosedPictureList.addAll(choosedPicturesMap.keySet());
			if (choosedPictureList != null && choosedPictureList.size() > 0) {
				for (int i = 0; i < choosedPictureList.size(); i++) {
					String filePath = choosedPictureList.get(i);
					File file = new File(filePath);
					// The first missing file is removed from the selection and the grid and the
					// counter is updated. The method then returns without finishing, so the user
					// must tap again.
					if (!file.exists()) {
						choosedPictureList.remove(i);
						choosedPicturesMap.remove(filePath);
						descriptionTv.setText("\u53ef\u9009 " + (IMAGE_COUNT - choosedPicturesMap.size()) + " \u4e2a\u89c6\u9891");
						picturesList.remove(filePath);
						picturesAdapter.notifyDataSetChanged();
						ToastUtil.showToast("\u4f60\u9009\u62e9\u7684\u89c6\u9891\u5df2\u4e0d\u5b58\u5728",
								Toast.LENGTH_LONG);
						return;
					}
				}
				Intent intent = new Intent();
				// The caller reads the chosen paths under "PathList" together with RESULT_OK.
				intent.putStringArrayListExtra("PathList", choosedPictureList);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// An empty selection keeps the activity open and shows a toast.
				ToastUtil.showToast("\u81f3\u5c11\u9700\u89811\u4e2a\u89c6\u9891",Toast.LENGTH_LONG);
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Interrupting does not end the scan loop; only threadSwitch does.
		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Exception e) {
			}
		}

		// Cancels the Picasso requests tagged PICASSO_CACHE_KEY.
		mImgLoader.cancelTag(PICASSO_CACHE_KEY);
	}

	// accepts only common image file extensions
	private boolean imageFilter(String path) {
		// Lower-casing first makes the check case-insensitive, so "A.JPG" passes.
		String lowerCasePath = path.toLowerCase();
		return (lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png")
				|| lowerCasePath.endsWith(".jpeg") || lowerCasePath.endsWith(".bmp"));
	}

}

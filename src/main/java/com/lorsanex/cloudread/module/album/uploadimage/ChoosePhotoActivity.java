/*
 * Lets the user pick up to IMAGE_COUNT local images. A background ScanThread queries MediaStore
 * for image paths and groups them by parent folder. Each newly found folder is posted to mHandler
 * on the main thread, which adds it to catalogList for the horizontal folder strip. When the scan
 * ends, the first folder's pictures fill the grid and the progress dialog is closed. Taps on grid
 * items toggle entries in choosedPicturesMap. The save button either returns the chosen paths as a
 * result or passes them to AblumListActivity, depending on the "Vdisk" intent extra.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

public class ChoosePhotoActivity extends BaseActivity implements View.OnClickListener {

	private HorizontalListView mLVDirectory;
	/**
	 * Cleared by onDetachedFromWindow and onDestroy. The scan loop reads it before each cursor
	 * row, so clearing it stops the scan at the next row.
	 */
	private volatile boolean threadSwitch = true;

	private ProgressDialog mProgressDialog;

	/**
	 * Created with the activity and started once in onCreate; it is never recreated.
	 */
	private Thread mThread = new ScanThread();
	private GridView mImageGridView = null;
	private TextView descriptionTv = null;
	private RelativeLayout backBtn = null;
	private Button saveBtn = null;

	/**
	 * Used only inside ScanThread, keyed by parent directory path. It is cleared and set to null
	 * when a scan over a non-empty cursor finishes.
	 */
	private Map<String, ImageFolderInfo> mTempFolderInfoKV = new HashMap<String, ImageFolderInfo>();
	private ArrayList<ImageFolderInfo> catalogList = new ArrayList<ImageFolderInfo>();
	private ArrayList<String> picturesList = new ArrayList<String>();
	/**
	 * Rebuilt from choosedPicturesMap's keys on every save click, so its contents before that
	 * click do not matter.
	 */
	private ArrayList<String> choosedPictureList = new ArrayList<String>();

	// 已选择的图片
	private Map<String, Boolean> choosedPicturesMap = new HashMap<String, Boolean>();
	/**
	 * Maximum number of selectable pictures; also the base of the "可选 N张图片" counter, which shows
	 * IMAGE_COUNT minus the current selection size.
	 */
	private static final int IMAGE_COUNT = 10;

	private Picasso mImgLoader;
	/**
	 * True when the "Vdisk" extra is set. It selects the save button label and whether saving
	 * returns a result or opens AblumListActivity.
	 */
	private Boolean isFromVdisk = false;

	/**
	 * Tag put on every Picasso request here, so onStop can cancel them all with one cancelTag
	 * call.
	 */
	private static final String PICASSO_CACHE_KEY = "ChoosePhotoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_photo);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("请稍后");
		// Shown until the TYP_LOAD_FINISH message is handled; setCancelable(false) keeps the user
		// from dismissing it while scanning.
		mProgressDialog.show();

		mImgLoader = Picasso.with(getApplicationContext());

		// Read before initView, because initView uses it to choose the save button text.
		isFromVdisk = getIntent().getBooleanExtra("Vdisk", false);
		// 初始化数据
		initView();
		initData();

		// Started only after initData has created catalogAdapter, which the handler messages from
		// this thread rely on.
		mThread.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The visible picture list and the selection are saved. The folder list is not part of
		// the saved state.
		outState.putStringArrayList("picturesList", picturesList);
		// The map's keys are the selection; the Boolean values are always true and are not saved.
		outState.putStringArrayList("choosedPictureList", new ArrayList<String>(choosedPicturesMap.keySet()));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Replaces the field with a new list object; picturesAdapter reads the field on each call,
		// so the grid uses the restored list.
		picturesList = savedInstanceState.getStringArrayList("picturesList");
		for (String path : savedInstanceState.getStringArrayList("choosedPictureList")) {
			choosedPicturesMap.put(path, true);
		}
		// Refreshes the counter for the restored selection, e.g. 3 restored paths gives "可选 7张图片".
		descriptionTv.setText("可选 " + (IMAGE_COUNT - choosedPicturesMap.size()) + "张图片");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		backBtn = (RelativeLayout) findViewById(R.id.left_top_button);
		saveBtn = (Button) findViewById(R.id.right_button);
		backBtn.setVisibility(View.VISIBLE);
		saveBtn.setVisibility(View.VISIBLE);
		if (isFromVdisk) {
			saveBtn.setText(R.string.ablum_upload);
		} else {
			saveBtn.setText(R.string.ablum_contiue);
		}
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		mLVDirectory = (HorizontalListView) findViewById(R.id.choose_lv_directory);

		mImageGridView = (GridView) findViewById(R.id.album_gridview);
		descriptionTv = (TextView) findViewById(R.id.top_title);
		descriptionTv.setText("可选" + IMAGE_COUNT + "张图片");
	}

	/**
	 * 处理加载到的数据
	 */
	private void initData() {
		catalogAdapter = new CatalogAdapter(this);
		mLVDirectory.setAdapter(catalogAdapter);
		mLVDirectory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Stored before notifyDataSetChanged so that CatalogAdapter.getView redraws the
				// background highlight on the tapped folder.
				choosedFolderPosition = position;
				catalogAdapter.notifyDataSetChanged();

				showFolderPictures(catalogList.get(position).filePathes);

			}
		});

		picturesAdapter = new PicturesAdapter(this);
		mImageGridView.setAdapter(picturesAdapter);
	}

	/**
	 * 生命周期方法，当界面布局从窗口退出后，会调用此方法。
	 */
	@Override
	public void onDetachedFromWindow() {
		threadSwitch = false;
		mThread.interrupt();
		catalogList.clear();
		System.gc();
		super.onDetachedFromWindow();
	}

    
    /**
     * 处理点击事件，发生在 手机按键中
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if(keyCode == KeyEvent.KEYCODE_BACK){
            // The event still goes to super afterwards, which also handles back.
            finish();
        }
	return super.onKeyDown(keyCode, event);
    }

	private void showFolderPictures(ArrayList<String> paths) {

		// The list is cleared and refilled in place because both adapters read the same
		// picturesList field.
		picturesList.clear();
		picturesList.addAll(paths);

		picturesAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		threadSwitch = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.right_button:
			// Only the first missing file found is removed, and the method then returns. The user
			// must press save again, e.g. with two missing files, two presses remove them and a
			// third one proceeds.
			choosedPictureList.clear();
			choosedPictureList.addAll(choosedPicturesMap.keySet());
			// An empty selection falls to the else branch and shows the "at least one picture"
			// toast.
			if (choosedPictureList != null && choosedPictureList.size() > 0) {
				for(int i = 0; i<choosedPictureList.size(); i++){
					String path = choosedPictureList.get(i);
					File file = new File(path);
					if(!file.exists()){
						choosedPictureList.remove(i);
						choosedPicturesMap.remove(path);
						picturesList.remove(path);
						picturesAdapter.notifyDataSetChanged();
						ToastUtil.showToast("你选择的图片已不存在", Toast.LENGTH_LONG);
						return;
					}
				}
				if (isFromVdisk) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("PathList",
							choosedPictureList);
					setResult(RESULT_OK, intent);
				} else {
					Intent it = new Intent(this, AblumListActivity.class);
					it.putStringArrayListExtra("PictureList",
							choosedPictureList);
					startActivity(it);
				}
				finish();
			} else {
				ToastUtil.showToast("至少需要1张图片", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Exception e) {
			}
		}
		// Cancels thumbnail loads still pending from either adapter, since they all carry this
		// tag.
		mImgLoader.cancelTag(PICASSO_CACHE_KEY);
	}

	private class ScanThread extends Thread {

		@Override
		public void run() {
			// Only the file path column is requested; index 0 of each row is that path.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
			try {
			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					if (!threadSwitch) {
						break;
					}
					String path = cursor.getString(0);
					File file = new File(path);
					// Skips files that no longer exist, any path with a "/." segment (a hidden
					// file or folder), and names without an accepted extension.
					if (!file.exists() || path.contains("/.")
							|| !imageFilter(path)) {
						continue;
					}
					String dirFolder = file.getParent();
					ImageFolderInfo ifi = mTempFolderInfoKV.get(dirFolder);
					// The first image seen in a directory creates its ImageFolderInfo and posts it
					// to the main thread right away. Later images in that directory are appended
					// to the same object that catalogList holds.
					if (ifi == null) {
						ifi = new ImageFolderInfo();
						ifi.folderName = file.getParentFile().getName();
						mTempFolderInfoKV.put(dirFolder, ifi);
						Message msg = new Message();
						msg.what = TYP_ADD_FOLDER;
						msg.obj = ifi;
						mHandler.sendMessage(msg);
					}
					ifi.filePathes.add(path);
				}
				mTempFolderInfoKV.clear();
				mTempFolderInfoKV = null;
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Sent after the cursor is closed, even when the query found nothing or the loop was
			// stopped early, so the dialog is always dismissed.
			mHandler.sendEmptyMessage(TYP_LOAD_FINISH);
		}
	}

	private boolean imageFilter(String path) {
		// Matching ignores case, e.g. "IMG_01.JPG" passes and "clip.gif" does not.
		String lowerCasePath = path.toLowerCase();
		return lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png")
				|| lowerCasePath.endsWith(".jpeg") || lowerCasePath.endsWith(".bmp");
	}

	private CatalogAdapter catalogAdapter;

	private class CatalogAdapter extends BaseAdapter {

		private Context context;

		public CatalogAdapter(Context context) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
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

			if (choosedFolderPosition == position) {
				// Level 1 on the background drawable marks the selected folder; every other row is
				// reset to level 0 because rows are reused.
				catalogHolder.bgView.getBackground().setLevel(1);
			} else {
				catalogHolder.bgView.getBackground().setLevel(0);
			}

			ImageFolderInfo imageFolderInfo = catalogList.get(position);
			// The folder icon is the first image in the folder; an empty path list gives no file
			// and uses the default image.
			File file = imageFolderInfo.filePathes.isEmpty() ? null
					: new File(imageFolderInfo.filePathes.get(0));
			if (file != null && file.exists()) {
				mImgLoader
				.load(file)
				.tag(PICASSO_CACHE_KEY)
                .config(Bitmap.Config.ARGB_4444)
				.resize(120,120).into(catalogHolder.iconImageView);
			} else {
				// Cancelling matters for recycled views: a load started for an earlier row could
				// otherwise finish later and put the wrong thumbnail here.
				mImgLoader.cancelRequest(catalogHolder.iconImageView);
				catalogHolder.iconImageView.setImageResource(R.drawable.news_default_img);
			}
			catalogHolder.catalogNameTextView
					.setText(imageFolderInfo.folderName);
			// Shows the number of paths collected so far, which can still grow while the scan
			// runs.
			catalogHolder.pictureNum.setText("（" + imageFolderInfo.filePathes.size()
					+ "）");
			return convertView;
		}

		private class CatalogHolder {
			ImageView iconImageView;
			TextView catalogNameTextView;
			TextView pictureNum;
			View bgView;
		}
	}

	private PicturesAdapter picturesAdapter;

	private class PicturesAdapter extends BaseAdapter {

		private Context context;

		public PicturesAdapter(Context context) {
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
						R.layout.pictures_list_item, null);
				picturesHolder = new PicturesHolder();
				picturesHolder.iconPictureHolder = (ImageView) convertView
						.findViewById(R.id.pictures_list_item_icon);

				picturesHolder.choice_Ic = (RelativeLayout) convertView
						.findViewById(R.id.ic_choice);
				picturesHolder.selectorIc = (ImageView) convertView
						.findViewById(R.id.ic_selector);
				convertView.setTag(picturesHolder);
			} else {
				picturesHolder = (PicturesHolder) convertView.getTag();
			}

			final String choosedPicturePath = picturesList.get(position);
			
			// The tick state is set on every bind, because a recycled view may still show the
			// previous row's state.
			if (choosedPicturesMap.containsKey(choosedPicturePath)) {
				picturesHolder.selectorIc
						.setBackgroundResource(R.drawable.ic_tick_selected);
			} else {
				picturesHolder.selectorIc
						.setBackgroundResource(R.drawable.ic_tick_unselected);
			}

			File imageFile = new File(choosedPicturePath);
			if (imageFile.exists()) {
			    	mImgLoader
                    .load(imageFile)
                    .tag(PICASSO_CACHE_KEY)
                    .resize(120,120)
                    .centerInside()
                    .into(picturesHolder.iconPictureHolder);

				final PicturesHolder holder = picturesHolder;
				// A new listener is set on every bind, capturing this row's path and holder, so a
				// reused view never toggles a stale path.
				picturesHolder.choice_Ic
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								File file = new File(choosedPicturePath);
								if(!file.exists()){
									// A picture deleted since the scan is removed from the grid
									// rather than selected.
									picturesList.remove(choosedPicturePath);
									picturesAdapter.notifyDataSetChanged();
									ToastUtil.showToast("你选择的图片已不存在", Toast.LENGTH_LONG);
								}else{
									if (!choosedPicturesMap
											.containsKey(choosedPicturePath)) {
										doAddPictures();
									} else {
										// Deselecting frees a slot, e.g. 10 chosen to 9 sets the
										// counter to "可选 1张图片".
										choosedPicturesMap
												.remove(choosedPicturePath);
										int count = IMAGE_COUNT - choosedPicturesMap.size();
										descriptionTv
												.setText("可选 " + count + "张图片");
										holder.selectorIc
												.setBackgroundResource(R.drawable.ic_tick_unselected);
									}
								}
							}

							private void doAddPictures() {
								// Adds only when fewer than IMAGE_COUNT are chosen; with 10
								// already chosen, the toast is shown and nothing changes.
								if (choosedPicturesMap.size() < IMAGE_COUNT) {
									choosedPicturesMap.put(choosedPicturePath,
											true);
									int count = IMAGE_COUNT - choosedPicturesMap.size();
									descriptionTv.setText("可选 " + count
											+ "张图片");
									holder.selectorIc
											.setBackgroundResource(R.drawable.ic_tick_selected);
								} else {
									ToastUtil.showToast("不能太贪心哦！", Toast.LENGTH_LONG);
								}
							}
						});
			}else{
				// A missing file is removed from picturesList while the view is being built, and
				// the grid is told to redraw without it.
				picturesList.remove(choosedPicturePath);
				picturesAdapter.notifyDataSetChanged();
				ToastUtil.showToast("你选择的图片已不存在", Toast.LENGTH_LONG);
			}
			return convertView;
		}
	}

	private class PicturesHolder {
		ImageView iconPictureHolder;

		RelativeLayout choice_Ic;
		ImageView selectorIc;
	}

	private final static int TYP_ADD_FOLDER = 0;
	private final static int TYP_LOAD_FINISH = 1;

	private int choosedFolderPosition;

	/**
	 * The handler is created on the thread that builds the activity. handleMessage therefore runs
	 * there, and the adapters and views change only on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYP_ADD_FOLDER:
				catalogList.add((ImageFolderInfo) msg.obj);
				catalogAdapter.notifyDataSetChanged();
				break;
			case TYP_LOAD_FINISH:
				catalogAdapter.notifyDataSetChanged();
				// choosedFolderPosition starts at 0, so showing folder 0 here matches the folder
				// that is highlighted.
				if (catalogList != null && catalogList.size() > 0) {
					ImageFolderInfo info = catalogList.get(0);
					showFolderPictures(info.filePathes);
				}
				mProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

}

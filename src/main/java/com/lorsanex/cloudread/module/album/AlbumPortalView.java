/*
 * Shows a user's albums as a date-grouped list and, on the signed-in user's own profile, lets them
 * take or pick photos and upload them while a notification shows progress. getAlbumData fetches
 * the albums, tidyData groups them by formatted creation date into mAlbumArr under the sorted
 * mKeys, and fillView appends a padding key. The adapter holds both collections by reference, so
 * they must be rebuilt before notifyDataSetChanged. An upload runs from a popup to an activity
 * result, then an album chooser, then uploadImage, whose per-image tasks share counters and post
 * to imgHandler to update the notification.
 */
package com.lorsanex.cloudread.module.album;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.constant.SysConstants;
import com.lorsanex.cloudread.model.imagefilter.CameraActivity;
import com.lorsanex.cloudread.module.album.imagebroswer.ImageBrowserActivity;
import com.lorsanex.cloudread.module.album.uploadimage.AbsUploadTask;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumGroupPopupWindow;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumResponse;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumUploadPopupWindow;
import com.lorsanex.cloudread.module.album.uploadimage.ChoosePhotoActivity;
import com.lorsanex.cloudread.module.album.uploadimage.OperateCallback;
import com.lorsanex.cloudread.module.me.PortalView;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumPortalView extends PortalView 
		implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Request code for ImageBrowserActivity; its result carries an album ID and new image count
	 * back to onActivityResult.
	 */
	private static final int CODE_IMAGE_BROWSER = 0x2713;
	/**
	 * Album ID that marks the upload placeholder item, so item clicks can tell it apart from real
	 * albums.
	 */
	private static final String TAG_OPER = "";
	 private static final int DOWNLOAD_PROGRESS = 0;
	 private static final int DOWNLOAD_COMPLETE = 1;
	 private static final int DOWNLOAD_ERROR = 2;
	private Fragment mContext;
	private boolean mIsSelf;
	private String mUserId;
	private String mUserName;
	private Handler mHandler;
	private AlbumListViewAdapter mListViewAdapter;
	private List<AlbumItem> mAlbumItems = new ArrayList<AlbumItem>();
	
	/**
	 * Date-group key to the albums created on that date; shared with the adapter together with
	 * mKeys, which holds the keys newest first plus an optional padding key.
	 */
	private Map<String, List<AlbumItem>> mAlbumArr = new HashMap<String, List<AlbumItem>>();
	private ArrayList<String> mKeys = new ArrayList<String>();
	private AlbumUploadPopupWindow mUploadPopupWindow;
	private AlbumItem mUploadOper;
	private String mImagePathUpload;
	private AlbumItem uploadingAlbum;
	private  ArrayList<String> uploadingImagelist = new ArrayList<String>();
	/**
	 * True from the start of uploadImage until its last per-image task reports back; item clicks
	 * read it to pass pending paths to the browser.
	 */
	private  Boolean isUploading = false;
	/**
	 * Count of finished upload tasks (success, failure or exception); failCout counts the failed
	 * ones, and imageCommunity completion is reached when imageCount equals the batch size.
	 */
	private int imageCount = 0;
	private  int failCout = 0;
	private  NotificationManager mNotificationManager ;
	private static final int NOTIFICATION_ID = 100010;
	private NotificationCompat.Builder mBuilder=null;

	public AlbumPortalView(Fragment context, String userId) {
		mContext = context;
		mUserId = userId;
		// Only the signed-in user's own profile gets the upload placeholder and the upload and
		// delete actions.
		mIsSelf = userId.equals(SharedPreferencesUtil.readString("userId", ""));
		if (mIsSelf) {
			mUploadOper = new AlbumItem();
			// Stamped with the current time so tidyData files the placeholder under today's date
			// group.
			mUploadOper.setmCreateTime(System.currentTimeMillis() + "");
			mUploadOper.setmImageCount(1);
			mUploadOper.setmAlbumID(TAG_OPER);
			mAlbumItems.add(mUploadOper);
			tidyData(mAlbumItems);
		}
		mListViewAdapter = new AlbumListViewAdapter(mContext.getActivity(), mAlbumArr, mKeys, mIsSelf, this, this);
		mNotificationManager=(NotificationManager) mContext.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// One builder is reused for every upload, so each progress update changes the same
		// notification under NOTIFICATION_ID.
		mBuilder = new NotificationCompat.Builder(mContext.getActivity());
		mBuilder.setContentTitle("相册图片上传中")
		                    .setContentText("正在上传...")
		                    .setSmallIcon(R.drawable.album_preview_upload_down);
		mBuilder.setAutoCancel(true);
	}
	
	@Override
	public void initData(String userId, String userName, Handler hander) {
		mUserId = userId;
		mHandler = hander;
		mUserName = userName;
		// The flat list is emptied here, but mAlbumArr and mKeys stay as they are until the fetch
		// succeeds and rebuilds them.
		mAlbumItems.clear();
		mIsSelf = userId.equals(SharedPreferencesUtil.readString("userId", ""));
		getAlbumData();
	}


	@Override
	public void onRefresh(PullToRefreshBase.Mode mode) {
		if (PullToRefreshBase.Mode.PULL_FROM_START == mode) {
			initData(mUserId, mUserName, mHandler);
		} else {
			// Pulling from the end loads nothing more; message 0 only signals the host that the
			// refresh is done.
			mHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void onItemClick(int m) {

	}
	
	@Override
	public BaseAdapter getAdapter() {
		return mListViewAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		AlbumItem item = (AlbumItem) parent.getItemAtPosition(position);
		if (mIsSelf && TAG_OPER.equals(item.getmAlbumID())) {
			// The popup is created on first use and reused after that.
			if (null == mUploadPopupWindow) {
				mUploadPopupWindow = new AlbumUploadPopupWindow(mContext.getActivity(),
						new UploadWindowOperateListener());
			}
			mUploadPopupWindow.showAtLocation(view,
					Gravity.BOTTOM, 0, 0);
		} else if (isUploading){
			Intent it = new Intent(mContext.getActivity(), ImageBrowserActivity.class);
			it.putExtra("album", item);
			it.putExtra("isSelf", mIsSelf);
		// While an upload runs, opening its target album also hands the browser the paths still
		// being uploaded.
		if(item.getmAlbumID().equals(uploadingAlbum.getmAlbumID())){
			it.putStringArrayListExtra("uploadingList", uploadingImagelist);
			}
		  mContext.startActivityForResult(it, CODE_IMAGE_BROWSER);
		}
		else if(item.getmImageCount()>0){
			Intent it = new Intent(mContext.getActivity(), ImageBrowserActivity.class);
			it.putExtra("album", item);
			it.putExtra("isSelf", mIsSelf);
		  mContext.startActivityForResult(it, CODE_IMAGE_BROWSER);	
		}
		else{
			// Albums with no images open nothing and show a toast instead.
			ToastUtil.showToast("此相册没有图片", Toast.LENGTH_LONG);	
		}
	}
	
	/**
	 * Appends items to the existing groups without clearing them, so callers clear mAlbumArr and
	 * mKeys first when they rebuild. After adding, keys are re-sorted newest first by
	 * DateStrComparator.
	 */
	private void tidyData(List<AlbumItem> items) {
		for(AlbumItem item : items) {
			String date = SysConstants.sAlbumDateFormat.format(new Date(Long.parseLong(item.getmCreateTime())));
			if (mAlbumArr.containsKey(date)) {
				mAlbumArr.get(date).add(item);
			} else {
				ArrayList<String> keys = new ArrayList<String>();
				keys.add(date);
				ArrayList<AlbumItem> list = new ArrayList<AlbumItem>();
				list.add(item);
				mAlbumArr.put(date, list);
				mKeys.add(date);
			}
		}
		Collections.sort(mKeys, new DateStrComparator());
	}
	
	private void getAlbumData() {
		AbsAlbumTask task = new AbsAlbumTask(mUserId, Integer.MAX_VALUE, 1, new RequestCallback<List<AlbumItem>>(){

			@Override
			public void onTaskSucceed(int requestCode, List<AlbumItem> albums) {
				// The placeholder goes in at index 0 before grouping, so it always lands in
				// today's group.
				if (mIsSelf) {albums.add(0, mUploadOper);}
				mAlbumItems.clear();
				mAlbumItems.addAll(albums);
				mAlbumArr.clear();
				mKeys.clear();
				tidyData(albums);
				if (null != mHandler) {
					mHandler.sendEmptyMessage(0);
				}
				mListViewAdapter.setLoadFinish(true);
				// Run after tidyData so that the padding key is added after sorting and stays
				// last.
				fillView();
				mListViewAdapter.notifyDataSetChanged();
			}

			@Override
			public void onTaskErr(Exception e) {
				mListViewAdapter.setLoadFinish(true);
				fillView();
				mListViewAdapter.notifyDataSetChanged();
				String msg = e.getMessage();
				if (TextUtils.isEmpty(msg)) {
					msg = "网络异常";
				}
				ToastUtil.showToast(msg, Toast.LENGTH_LONG);	
				if (null != mHandler) {
					mHandler.sendEmptyMessage(1);
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Pads a short list: when getItemsHeight is less than the screen height, a key made of the gap
	 * in pixels plus "---" replaces any earlier padding key. For example, a 1920 screen and 1200
	 * of items gives "720---".
	 */
	private void fillView() {
		int height = getItemsHeight();
		int screenHeight = DisplayUtil.getScreenHeight(mContext.getActivity());
		if (height < screenHeight) {
			String lastKey = mKeys.isEmpty() ? "" : mKeys.get(mKeys.size() - 1);
			if (lastKey.endsWith("---")) {
				mKeys.remove(lastKey);
			}
			lastKey = screenHeight - height + "---";
			mKeys.add(lastKey);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// 10001 is the camera result, holding one image path under "img"; 10002 is the photo
			// picker, holding a path list. Each opens the album chooser, which either uploads into
			// the chosen album or reports a new album.
			if (10001 == requestCode) {
				mImagePathUpload = data.getStringExtra("img");
				AlbumGroupPopupWindow dialog = new AlbumGroupPopupWindow(mContext.getActivity()
						, mUserId
						, mAlbumItems
						, new OperateCallback(){

							@Override
							public void onUpload(AlbumItem albumItem) {
								List<String> list = new ArrayList<String>();
								list.add(mImagePathUpload);
								uploadImage(albumItem, list);
							}

							@Override
							public void onAlbumCreated(AlbumItem item) {
								albumCreated(item);
							}
				});
				dialog.showAtLocation(mContext.getView(),
						Gravity.BOTTOM, 0, 0);
			}
			else if (10002 == requestCode) {
				final List<String> list = data.getStringArrayListExtra("choosedPictureList");
				// Kept so the image browser can show these paths while the upload runs.
				uploadingImagelist.clear();
				uploadingImagelist.addAll(list);
				AlbumGroupPopupWindow dialog = new AlbumGroupPopupWindow(mContext.getActivity()
						, mUserId
						, mAlbumItems
						, new OperateCallback(){

							@Override
							public void onUpload(AlbumItem albumItem) {
								uploadImage(albumItem, list);
							}

							@Override
							public void onAlbumCreated(AlbumItem item) {
								albumCreated(item);
							}
				});
				dialog.showAtLocation(mContext.getView(),
						Gravity.BOTTOM, 0, 0);
			}
			else if (CODE_IMAGE_BROWSER == requestCode) {
				final String albumID = data.getStringExtra("albumID");
				final int size = data.getIntExtra("size", 0);
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						// Updates the matching album's image count to the value returned by the
						// browser; the first match wins.
						for (AlbumItem item : mAlbumItems) {
							if (albumID.equals(item.getmAlbumID())) {
								item.setmImageCount(size);
								break;
							}
						}
						return null;
					}
				};
				task.execute();
			}
		}
	}

	private void albumCreated(AlbumItem item) {
		mAlbumItems.add(item);
		mListViewAdapter.setLoadFinish(true);
		fillView();
		// Adds the new album to the flat list only; notifyTodayAdapter places it in the grouped
		// view.
		mListViewAdapter.notifyTodayAdapter(item);
	}
	
	/**
	 * Starts one AbsUploadTask per path and resets the shared counters. Each callback raises
	 * imageCount, and progress is imageCount*100/images.size(), so 3 of 4 done gives 75. Whichever
	 * task finishes last clears isUploading and posts completion.
	 */
	private void uploadImage(final AlbumItem albumItem, final List<String> images) {
		uploadingAlbum=albumItem;
		isUploading = true;
		imageCount=0;
		failCout=0;
		//更新通知进度
		notifyUploadingProgress(DOWNLOAD_PROGRESS,0);
		for(String path : images) {
			AbsUploadTask task = new AbsUploadTask(albumItem.getmAlbumID(), path){

				@Override
				public void onTaskExecuted(final AlbumResponse resp) {
					imageCount++;
					int  curProgress=imageCount *100/images.size();
					// A null response counts as a failure; a non-null response whose code is not
					// 200 only counts toward completion.
					if (resp==null) {
						failCout++;
						//更新通知进度
						notifyUploadingProgress(DOWNLOAD_ERROR,curProgress);
					} 
					else if (200 == resp.getmResponseCode()) {
							albumItem.setmImageCount(albumItem.getmImageCount() + 1);
							//更新通知进度
							notifyUploadingProgress(DOWNLOAD_PROGRESS,curProgress);
						// A success toast is shown only for a single-image upload; batches rely on
						// the notification.
						if(images.size()==1)
						{ToastUtil.showToast("图片上传成功", Toast.LENGTH_LONG);
			}
					}
					if (imageCount==images.size()) {
						isUploading=false;
						//完成上传更新通知 进度
						notifyUploadingProgress(DOWNLOAD_COMPLETE,100);
					}
				}

				@Override
				public void onTaskException(Exception e) {
					ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
					// An exception counts toward completion and raises failCout, so the last task to
					// end posts completion whichever path it takes.
					imageCount++;
					failCout++;
					if (imageCount==images.size()) {
						isUploading=false;
						notifyUploadingProgress(DOWNLOAD_COMPLETE,100);
					}
				}
				
			};
			task.execute();
		}
	}
	
	class UploadWindowOperateListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mUploadPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.album_operate_takephoto:
				Intent camera = new Intent(mContext.getActivity(),CameraActivity.class);
				mContext.startActivityForResult(camera, 10001);
				break;

			case R.id.album_operate_local:
				Intent it = new Intent(mContext.getActivity(),ChoosePhotoActivity.class);
				mContext.startActivityForResult(it, 10002);
				break;

			default:
				break;
			}
		}
		
		
	}
AlbumDelPopupWindow mDelWindow = null;
@Override
public void onClick(View v) {
	// Delete is done in two clicks: the grid's delete button opens a confirm popup that is handed
	// this listener, and the confirm button then deletes the AlbumItem tagged on the clicked view.
	switch(v.getId()){
	case R.id.album_del_confirm:
			 mDelWindow.dismiss();
			CustomLoadView.getInstance(mContext.getActivity()).showProgress();
			final AlbumItem itemDel = (AlbumItem)v.getTag();
			AbsDelAlbumTask delAlbumTask = new AbsDelAlbumTask(mContext.getActivity(),itemDel.getmAlbumID(), new RequestCallback<BaseResponse>() {

			@Override
			public void onTaskSucceed(int requestCode, BaseResponse obj) {
				// On success the groups are rebuilt from the remaining flat list.
				mAlbumItems.remove(itemDel);
				mAlbumArr.clear();
				mKeys.clear();
				tidyData(mAlbumItems);
				mListViewAdapter.notifyDataSetChanged();
				CustomLoadView.getInstance(mContext.getActivity()).dismissProgress();
				ToastUtil.showToast("相册删除成功", Toast.LENGTH_LONG);
				}

			@Override
			public void onTaskErr(Exception e) {
				CustomLoadView.getInstance(mContext.getActivity()).dismissProgress();
				ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);

				}
			});
				delAlbumTask.execute();
				break;
	case R.id.album_gridview_albumdel:
				AlbumItem item = (AlbumItem) v.getTag();
				if(null == mDelWindow){
					mDelWindow = new AlbumDelPopupWindow(mContext.getActivity(),
					AlbumPortalView.this);
				}
				mDelWindow.setDelItem(item);
				mDelWindow.showAtLocation(mContext.getView(),
				Gravity.BOTTOM, 0, 0);
				break;
			
	 }
	}
/**
 * Turns upload events into messages for imgHandler, with the percentage in arg1. An error is
 * posted as a progress message, so the notification only advances.
 */
private void notifyUploadingProgress(int status,int progress){
	    switch (status) {
		case DOWNLOAD_PROGRESS:
			 Message msgPer = imgHandler.obtainMessage(DOWNLOAD_PROGRESS, " ");
			 msgPer.arg1=progress;
			imgHandler.sendMessage(msgPer);
			break;
		case DOWNLOAD_COMPLETE:
			Message msgComplete = imgHandler.obtainMessage(DOWNLOAD_COMPLETE, "完成上传");
			imgHandler.sendMessage(msgComplete);
			break;
		case DOWNLOAD_ERROR:
			Message msgERROR = imgHandler.obtainMessage(DOWNLOAD_PROGRESS, " ");
			msgERROR.arg1=progress;
			imgHandler.sendMessage(msgERROR);
			break;
		}
	}
/**
 * Created with the no-argument constructor, so messages are handled on the thread that built this
 * view, where the notification is updated.
 */
private Handler imgHandler = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DOWNLOAD_PROGRESS: 
		case DOWNLOAD_ERROR:
		mBuilder.setProgress(100, msg.arg1, false);
		mBuilder.setContentText(msg.arg1 +"%");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			break;
		case DOWNLOAD_COMPLETE:
		// Any failure during the batch makes the completion text report that some images failed to
		// upload.
		if(failCout>0){
			//If the number of images uploaded error;
			mBuilder.setContentText("部分图片上传失败").setProgress(0, 0, false);ToastUtil.showToast("部分图片上传失败", Toast.LENGTH_LONG);
		}
		else{mBuilder.setContentText("上传完成").setProgress(0, 0, false);}
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		mNotificationManager.cancel(NOTIFICATION_ID);
			break;
			}
		}
	};
}

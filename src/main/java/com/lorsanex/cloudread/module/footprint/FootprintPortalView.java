/*
 * Loads a user's footprint records page by page into a list shared with a FootprintAdapter, and
 * handles row taps that open a location on a map or delete a record. initData and onRefresh set
 * the page number and mode, then getFootprintData runs a request whose callback merges results,
 * marks loading finished, pads the list with a spacer row through fillView and notifies the
 * adapter. mCurPageNO and mDataMode are shared between trigger and callback, so the callback acts
 * on the mode of the latest trigger. The owner's Handler gets an empty message whose code tells
 * the outcome.
 */
package com.lorsanex.cloudread.module.footprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.me.PortalView;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FootprintPortalView extends PortalView implements View.OnClickListener{

	private static final int DATA_LOAD = 0;
	private static final int DATA_REFRESH = 1;
	private static final int DATA_MORE = 2;
	
	private Context mContext;
	private String mUserName;
	private FootprintAdapter mFootprintAdapter;
	/**
	 * The same list instance is given to the adapter, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<FootprintRecord> mRecords = new ArrayList<FootprintRecord>();
	private int mCurPageNO = 1;
	private int mDataMode = DATA_LOAD;
	private Handler mHandler;
	/**
	 * One shared spacer record; keeping a single instance lets remove find and drop it before it
	 * is added again.
	 */
	private FootprintRecord mBadEntity;

	public FootprintPortalView(Context context,String userName){
		mContext = context;
		mUserName = userName;
		
		mBadEntity = new FootprintRecord();
		mBadEntity.setmIsBadData(true);
		
		// Compared once here with the stored login name; the adapter keeps this flag for its
		// lifetime.
		boolean isSelf = SharedPreferencesUtil.readString("userName","").equals(mUserName);
		mFootprintAdapter = new FootprintAdapter(mContext,mRecords,isSelf,this);
	}

	@Override
	public void initData(String userId, String userName, Handler handler) {
		mUserName = userName;
		mHandler = handler;
		// A fresh load clears old rows and restarts from page 1.
		mRecords.clear();
		mCurPageNO = 1;
		getFootprintData();
	}

	@Override
	public void onRefresh(PullToRefreshBase.Mode mode) {
		if(mode == PullToRefreshBase.Mode.PULL_FROM_START){//下拉刷新
          mDataMode = DATA_REFRESH;
          mCurPageNO = 1;
		}else if(mode == PullToRefreshBase.Mode.PULL_FROM_END){//上拉加载更多 
          mDataMode = DATA_MORE;
          // The page number is advanced before the request. An empty or failed response steps it
          // back.
          mCurPageNO++;
		}
		
		getFootprintData();
	}

	@Override
	public void onItemClick(int position) {
	}

	@Override
	public BaseAdapter getAdapter() {
		return mFootprintAdapter;
	}
	
	private void getFootprintData(){
		// Requests page mCurPageNO with 20 records per page.
		new AbsFootprintListTask(mUserName,mCurPageNO,20,new RequestCallback<List<FootprintRecord>>() {
			@Override
			public void onTaskErr(Exception e) {
				// Undoes the increment from onRefresh so the next pull-up asks for the same page
				// again.
				if(mDataMode == DATA_MORE){
					mCurPageNO--;
				}
				mFootprintAdapter.setLoadFinish(true);
				fillView();
				mFootprintAdapter.notifyDataSetChanged();
						
				String msg = e.getMessage();
				if(TextUtils.isEmpty(msg)){
					msg = "网络异常";
				}
				
				// Errors send DATA_REFRESH, empty pages send DATA_MORE and loaded pages send
				// DATA_LOAD.
				if(mHandler != null){
					mHandler.sendEmptyMessage(DATA_REFRESH);
				}
				
				
				ToastUtil.showToast(msg, Toast.LENGTH_LONG);
				
			}
			
			@Override
			public void onTaskSucceed(int code, List<FootprintRecord> result) {
				// An empty page leaves the existing rows in place.
				if(result == null || result.isEmpty()){
					if(mDataMode == DATA_MORE){
						mCurPageNO--;
					}
					if(mHandler != null){
						mHandler.sendEmptyMessage(DATA_MORE);
					}
					
					ToastUtil.showToast(R.string.no_data,Toast.LENGTH_LONG);
				}else{
					if(mDataMode == DATA_MORE){
						// The spacer left by the last fillView is dropped before the page is appended.
						// fillView then adds it back at the end if still needed.
						mRecords.remove(mBadEntity);
						mRecords.addAll(result);
					}else{
						// Refresh and first load replace all rows with the new page.
						mRecords.clear();
						mRecords.addAll(result);
					}
					
					if(mHandler != null){
						mHandler.sendEmptyMessage(DATA_LOAD);
					}
				}
				
				// Runs for empty and non-empty results alike, so the placeholder stops its
				// progress indicator either way.
				mFootprintAdapter.setLoadFinish(true);
				fillView();
				mFootprintAdapter.notifyDataSetChanged();
			}
		}).execute();
	}
	
	// Pads the list with a placeholder item so the content fills the screen height
	private void fillView(){
		// Example: with a 1920 px screen and 1200 px of rows, the spacer's ID becomes "720", which
		// the adapter parses as the spacer row's height; when the rows already reach the screen
		// height nothing changes.
		int itemsHeight = getItemsHeight();
		int screenHeight = DisplayUtil.getScreenHeight(mContext);
		
		if(itemsHeight < screenHeight){
			mBadEntity.setmID((screenHeight - itemsHeight) + "");
			// Removing first keeps at most one spacer, placed last.
			mRecords.remove(mBadEntity);
			mRecords.add(mBadEntity);
		}
	}
	
	public void onItemDelete(View v) {
		// The tag is the row position set by the adapter; the record is captured now, so the
		// delete later removes this object even if positions shift.
		final int position = (Integer)v.getTag();
		final FootprintRecord record = mRecords.get(position);
		
		new AlertDialog.Builder(mContext).setMessage("确认删除此条足迹？")
		.setNegativeButton("取消", null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AbsFootprintDelTask(record.getmID(),new RequestCallback<SignResponse>() {
					
					@Override
					public void onTaskSucceed(int code, SignResponse result) {
						// Only a response code of 200 removes the row; other codes show the
						// server's message.
						if(result.getmCode() == 200){
							ToastUtil.showToast("删除成功",Toast.LENGTH_LONG);
							mRecords.remove(record);
							mFootprintAdapter.notifyDataSetChanged();
						}else {
							ToastUtil.showToast(result.getmMessage(),Toast.LENGTH_LONG);
						}
						
					}
					
					@Override
					public void onTaskErr(Exception e) {
						String msg = e.getMessage();
						if(TextUtils.isEmpty(msg)){
							msg = "网络异常";
						}
						ToastUtil.showToast(msg,Toast.LENGTH_LONG);
					}
				}).execute();
			}
		}).show();
	}

	public void onLocationClicked(View v) {
		int position = (Integer)v.getTag();
		FootprintRecord record = mRecords.get(position);
		// The map screen gets the record's coordinates and place name as extras.
		Intent intent = new Intent(mContext,FootprintMapActivity.class);
		intent.putExtra("key_footprint_longitude", record.getmLongitude());
		intent.putExtra("key_footprint_latitude", record.getmLatitude());
		intent.putExtra("key_footprint_title", record.getmPOIName());
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Both row views use this listener; the view id tells which action was tapped.
		switch (v.getId()) {
		case R.id.footprint_layout:
			onLocationClicked(v);
			break;
		case R.id.footprint_del_image:
			onItemDelete(v);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}

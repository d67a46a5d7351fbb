/*
 * Shows an album's pictures full screen in a pager and, when the viewer owns the album, allows
 * deleting the picture on screen. Startup shows one placeholder page. mList is then replaced by
 * local paths from the intent, if any, and later by the server list once AbsImageTask returns.
 * Each replacement builds a new ImageBrowserAdapter over the same mList and resets the "n/total"
 * label. Leaving through onFinish returns the album ID and the remaining count to the caller.
 */
package com.lorsanex.cloudread.module.album.imagebroswer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.AlbumItem;
import com.lorsanex.cloudread.module.album.BaseResponse;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.view.PicViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览控制层
 */
public class ImageBrowserActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	
	private ImageBrowserAdapter mPicturePagerAdapter;        //图片适配器
	/**
	 * Held by reference by the current adapter, whose constructor may remove items with an empty
	 * location from it.
	 */
	private ArrayList<ImageItem> mList = new ArrayList<ImageItem>();
	/**
	 * Items built from the intent's local paths; used only to seed mList.
	 */
	private ArrayList<ImageItem> mLocalList= new ArrayList<ImageItem>();
	private ImageButton mBtBack,mBtDel;    //返回键
	private TextView mTvTitle,mTvPage;    //标题
	private ViewPager mViewPager;
	private ProgressBar mLoadingBar;
	/**
	 * Set from the isSelf extra. Only when it is true is the delete button shown and given a click
	 * listener.
	 */
	private boolean mIsSelf;
	/**
	 * Last index reported by onPageSelected, starting at 0; the delete action uses it to pick the
	 * item.
	 */
	private int mCurPosition;
	private AlbumItem mAblumItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowser);
		mIsSelf = getIntent().getBooleanExtra("isSelf",false);
		initView();
		initData();
	}
	
	private void initView(){
		mTvTitle = (TextView)findViewById(R.id.browser_title);
		mTvPage = (TextView)findViewById(R.id.browser_page);
		mBtBack = (ImageButton)findViewById(R.id.browser_back);
		mBtDel = (ImageButton)findViewById(R.id.browser_del);
		mViewPager = (PicViewPager)findViewById(R.id.browser_viewpager);
		mLoadingBar = (ProgressBar)findViewById(R.id.browser_progressbar);
		
		mBtBack.setOnClickListener(this);
		if(mIsSelf){
			mBtDel.setVisibility(View.VISIBLE);
			mBtDel.setOnClickListener(this);
		}else{
			mBtDel.setVisibility(View.INVISIBLE);
		}
		mViewPager.setOnPageChangeListener(this);
		
		mPicturePagerAdapter = new ImageBrowserAdapter(this,mList);
		// A single loading page gives the pager something to show until data arrives. Its location
		// is non-empty, so the adapter keeps it.
		ImageItem placeholder = new ImageItem();
		placeholder.setmAlbumID("");
		placeholder.setmStoreFileM("http://dribbble.s3.amazonaws.com/users/18886/screenshot/1027635/loading.gif");
		mList.add(placeholder);
		mViewPager.setAdapter(mPicturePagerAdapter);
	}
	
	private  void initData(){
		Intent intent = getIntent();
		mAblumItem = (AlbumItem)intent.getSerializableExtra("album");
		ArrayList<String> list = intent.getStringArrayListExtra("uploadingList");
		if(mAblumItem!=null){
			// Local paths, when given, replace the placeholder at once; the server list below may
			// replace them again.
			if(list!=null&&list.size()>0){
				transferImageModel(list);
				mList.clear();
				mList.addAll(mLocalList);
				mPicturePagerAdapter = new ImageBrowserAdapter(this,mList);
				mViewPager.setAdapter(mPicturePagerAdapter);
				mTvPage.setText("1/" + mList.size());
			}else{
				// Without local paths, the total comes from the album's stored count until the
				// real list is loaded.
				mTvPage.setText("1/"+mAblumItem.getmImageCount());
			}
			mTvTitle.setText(mAblumItem.getmAlbumName());
			// Albums reporting zero pictures skip the request, so the placeholder or the local
			// list stays on screen.
			if(mAblumItem.getmImageCount()>0){
				new AbsImageTask(mAblumItem) {
					
					@Override
					public void onTaskExecuted(List<ImageItem> result) {
						// A null or empty result keeps whatever is already shown.
						if(result!=null&&!result.isEmpty()){
							mList.clear();
							mList.addAll(result);
							mPicturePagerAdapter = new ImageBrowserAdapter(ImageBrowserActivity.this,mList);
							mViewPager.setAdapter(mPicturePagerAdapter);
							mTvPage.setText("1/" + mList.size());
						}
					}
					
					@Override
					public void onTaskException(Exception e) {
						ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
					}
				}.execute();
			}
		}
	}
	
	private void transferImageModel(ArrayList<String> list){
		for(String path:list){
			ImageItem item = new ImageItem();
			item.setmStoreFileM(path);
			mLocalList.add(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before the default back handling runs, so the caller gets the album ID
		// and count.
		onFinish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mCurPosition = position;
		// Example: selecting the third of five pages shows 3/5.
		mTvPage.setText(String.valueOf(position+1) + "/" + mList.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browser_back:
			onFinish();
			break;
		case R.id.browser_del:
			new AlertDialog.Builder(this).setMessage("确定删除这张图片吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							mLoadingBar.setVisibility(View.VISIBLE);
							// The item is captured now, so the reply removes this same object even
							// if the user swipes to another page meanwhile.
							final ImageItem delItem = mList.get(mCurPosition);
							new AbsDelPhotoTask(ImageBrowserActivity.this,delItem.getmImageID(), new RequestCallback<BaseResponse>() {

								@Override
								public void onTaskSucceed(int type, BaseResponse obj) {
									mLoadingBar.setVisibility(View.GONE);
									mList.remove(delItem);
									// Deleting the only remaining picture closes the browser.
									if(mList.isEmpty()){
										ToastUtil.showToast("相册没有可显示图片", Toast.LENGTH_LONG);
										onFinish();
									}else{
										// A new adapter rebuilds every page from the shortened
										// list.
										mPicturePagerAdapter = new ImageBrowserAdapter(ImageBrowserActivity.this,mList);
										mViewPager.setAdapter(mPicturePagerAdapter);
										ToastUtil.showToast("删除成功", Toast.LENGTH_LONG);
										// Example: deleting page 2 of 3 leaves 2 items, and index
										// 1 is still valid, so it shows the item that followed.
										// Deleting page 3 of 3 leaves index 2, which is at least
										// 2, so the pager jumps back to the first page.
										if(mCurPosition < mList.size()){
											mViewPager.setCurrentItem(mCurPosition);
											mTvPage.setText(String.valueOf(mCurPosition + 1) + "/" + mList.size());
										}else if(mCurPosition >= mList.size()){
											mViewPager.setCurrentItem(0);
											mCurPosition = 0;
											mTvPage.setText("1/" + mList.size());
										}
									}
								}

								@Override
								public void onTaskErr(Exception ex) {
									mLoadingBar.setVisibility(View.GONE);
									ToastUtil.showToast(ex.getMessage(), Toast.LENGTH_LONG);
								}
							}).execute();
						}
					}).show();
			break;
		}
	}
	
	/**
	 * 页面销毁，返回上一页
	 */
	private void onFinish() {
		// Result extras: the album ID and the number of items left in mList.
		Intent intent = new Intent();
		intent.putExtra("albumID", mAblumItem.getmAlbumID());
		intent.putExtra("size", mList.size());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
}

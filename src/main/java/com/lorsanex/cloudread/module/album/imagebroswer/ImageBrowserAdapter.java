/*
 * Turns each ImageItem of a list into a zoomable pager page that loads the item's mStoreFileM
 * location. The adapter keeps the caller's list object itself and removes empty-location items
 * from it, both in the constructor and when such a page is requested. Each page pairs a
 * ZoomImageView with a progress bar and a failure icon, both driven by the view's load listener.
 * The inflated page view is itself the key object that the pager compares in isViewFromObject.
 */
package com.lorsanex.cloudread.module.album.imagebroswer;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.view.ZoomImageView;

import java.util.ArrayList;

/**
 * 图片浏览适配器
 */
public class ImageBrowserAdapter extends PagerAdapter{
	
	private Context mContext;
	/**
	 * Same object as the activity's list, so removals here change the activity's list too.
	 */
	private ArrayList<ImageItem> mList;
	private Picasso mLoader;

	public ImageBrowserAdapter(Context context , ArrayList<ImageItem> list){
		this.mContext = context;
		this.mList = list;
		mLoader = Picasso.with(context);
		// Items with an empty url are dropped before the pager asks for any page.
		for (int i = mList.size() - 1; i >= 0; i--) {
			if (TextUtils.isEmpty(mList.get(i).getmStoreFileM())) {
				mList.remove(i);
			}
		}
		
	}
	
	/**
	 * Removes the page view that instantiateItem returned as the key.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// A new page is inflated for every request; page views are not reused.
		View content =LayoutInflater.from(mContext).inflate(R.layout.imagebrowser_pager_item, null);
		final ZoomImageView iv = (ZoomImageView) content.findViewById(R.id.browser_item_zoomview);
		final ProgressBar pb = (ProgressBar)content.findViewById(R.id.browser_item_progressbar);
		final ImageView ivFailed = (ImageView)content.findViewById(R.id.browser_item_loadfailed);
		final String url = mList.get(position).getmStoreFileM();
		if(ivFailed.getVisibility()==View.VISIBLE){
			ivFailed.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(url)){//数据url为空，表示数据异常，从list移除
			mList.remove(position);
			// The pager is told to read getCount again; the returned view is not added to the
			// container.
			notifyDataSetChanged();
		}else{
			pb.setVisibility(View.VISIBLE);
			iv.setImageLoadListener(new ZoomImageView.ImageLoadListener(){
				@Override
				public void onInitOK() {
					pb.setVisibility(View.GONE);
					
				}
				
				@Override
				public void onInitError(ZoomImageView.ErrorType errorType) {
					pb.setVisibility(View.GONE);
					ivFailed.setVisibility(View.VISIBLE);
				}
			});
			// A location starting with "http" is loaded from the network; anything else, such as a
			// path from the uploading list, is loaded as a local file.
			if(url.startsWith("http")){
				iv.setImageUrl(url);
			}else{
				iv.setImageFile(url);
			}

			// The page index is stored as the view's tag; nothing in this adapter reads it.
			content.setTag(position);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap acts only after a failed load: it hides the failure icon, shows
					// progress and retries the load.
					if(ivFailed.getVisibility()==View.VISIBLE){
						ivFailed.setVisibility(View.GONE);
						pb.setVisibility(View.VISIBLE);
						iv.setImageLoadListener(new ZoomImageView.ImageLoadListener(){

							@Override
							public void onInitOK() {
								pb.setVisibility(View.GONE);
								
							}
							

							@Override
							public void onInitError(ZoomImageView.ErrorType errorType) {
								pb.setVisibility(View.GONE);
								ivFailed.setVisibility(View.VISIBLE);
							}
						});
						if(url.startsWith("http")){
							iv.setImageUrl(url);
						}else{
							iv.setImageFile(url);
						}
					}
				}
			});
			((ViewPager) container).addView(content, 0);
		}

		// Returned even when it was not added, because the pager needs a key object for the
		// position.
		return content;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no adapter state.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}

}

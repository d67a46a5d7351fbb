/*
 * Pages a picture set in a ViewPager, showing each picture's origin URL in a ZoomImageView. An
 * error image appears when the URL is empty or loading fails, and tapping it reloads. Each page is
 * tagged with its position, so setPrimaryItem can find the current page's zoom view, which
 * getCurImageView returns. The context has to be a PictureActivity, because a tap on the picture
 * casts it.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.picture.PictureInfo;
import com.lorsanex.cloudread.view.ZoomImageView;

import java.util.ArrayList;

public class PicturePagerAdapter extends PagerAdapter {
	
	private ArrayList<PictureInfo> mList;
	private Context mContext;
	/**
	 * Set only in setPrimaryItem, so it is null until the pager first calls that method.
	 */
	private ZoomImageView mCurIv;
	
	public PicturePagerAdapter(Context context, ArrayList<PictureInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View content = LayoutInflater.from(mContext).inflate(R.layout.viewpager_item_picture, container, false);
		final ZoomImageView iv = (ZoomImageView)content.findViewById(R.id.imageview_viewpager_item_picture);
		final ImageView errorView = (ImageView) content.findViewById(R.id.imageview_load_failed);
		final String url = mList.get(position).getOrigin();
		if (errorView.getVisibility() == View.VISIBLE)
			errorView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(url))
			iv.setImageUrl(url);
		else
			errorView.setVisibility(View.VISIBLE);
		// Hides or shows the error image based on each load result, including retries started from
		// the error image.
		iv.setImageLoadListener(new ZoomImageView.ImageLoadListener() {
			
			@Override
			public void onInitOK() {
				errorView.setVisibility(View.GONE);
			}
			
			@Override
			public void onInitError(ZoomImageView.ErrorType errorType) {
				errorView.setVisibility(View.VISIBLE);
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Throws ClassCastException on tap if the adapter was built with a context other
				// than a PictureActivity.
				PictureActivity activity = (PictureActivity)mContext;
				activity.showOrhideMessage();
			}
		});
		
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries only when there is a URL. With an empty one the error image stays
				// visible.
				if (!TextUtils.isEmpty(url)) {
					errorView.setVisibility(View.GONE);
					iv.setImageUrl(url);
				}
			}
		});
		
		// The boxed position is the tag; findViewWithTag compares with equals, so setPrimaryItem
		// finds this page.
		content.setTag(position);
		container.addView(content);
		return content;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		ViewPager pager = (ViewPager) container;
		View contentView = pager.findViewWithTag(position);
		// If the page is not found, mCurIv keeps the previous page's view.
		if (contentView != null) {
			mCurIv = (ZoomImageView)contentView.findViewById(R.id.imageview_viewpager_item_picture);
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}
	
	public ZoomImageView getCurImageView() {
		return mCurIv;
	}
}

/*
 * Turns a list of picture URLs into ImageViews for a grid. Each cell fills its column width and is
 * mCellWidth tall. Pictures load through Picasso, and the default image is shown for empty URLs
 * and for failed loads.
 */
package com.lorsanex.cloudread.module.news.living.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;

import java.util.ArrayList;

/**
 * The pictures of one live post, as square cells of the given width in a PicGridView.
 */
public class LivingPicGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mList = new ArrayList<String>();
	private int mCellWidth;

	public LivingPicGridAdapter(Context context, ArrayList<String> list, int cellWidth) {
		mContext = context;
		// A null list leaves the empty default in place, so getCount returns 0 rather than
		// throwing.
		if (list != null) {
			mList = list;
		}
		mCellWidth = cellWidth;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused; a null or other convertView gets a new view with its scale
		// type and layout params.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The height is fixed to the given cell width while the width follows the column.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellWidth));
		}
		String url = mList.get(position);
		if (!TextUtils.isEmpty(url)) {
			// fit() makes Picasso wait until the view has a measured size, then scale the image to
			// it; centerCrop fills the cell.
			Picasso.with(mContext).load(url).placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).fit().centerCrop().into(imageView);
		} else {
			// Cancels any request still pending for this recycled view so it cannot overwrite the
			// default image.
			Picasso.with(mContext).cancelRequest(imageView);
			imageView.setImageResource(R.drawable.news_default_img);
		}
		return imageView;
	}
}

/*
 * Binds a list of AlbumItem to grid cells. An item with an empty album id at position 0 is drawn
 * as the take-photo cell. Other items show a cover loaded by Picasso and a name. When self is
 * true, they also show a delete icon whose tag is the item and whose clicks go to the given
 * listener. Recycled cells reuse a ViewHolder stored in the view tag.
 */
package com.lorsanex.cloudread.module.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;

import java.util.List;

public class AlbumGridViewAdapter extends BaseAdapter{
	private Context mContext;
	private List<AlbumItem> mAlbums;
	private Picasso mLoader;
	private boolean mIsSelf;
	private View.OnClickListener mListener;
	
	public AlbumGridViewAdapter(Context context, List<AlbumItem> albums,boolean self,View.OnClickListener listener){
		// The list reference is kept, so the caller's changes show up after notifyDataSetChanged.
		mAlbums = albums;
		mContext = context;
		mLoader = Picasso.with(mContext);
		mIsSelf = self;
		mListener = listener;
	}
	@Override
	public int getCount() {
		return mAlbums.size();
	}

	@Override
	public AlbumItem getItem(int position) {
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		AlbumItem item = mAlbums.get(position);
		if(convertView == null){
			// Passing the parent with false gives the cell the grid's layout params without
			// attaching it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_gridview_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.mCover = (ImageView) convertView.findViewById(R.id.album_gridview_albumcover);
			holder.mName = (TextView) convertView.findViewById(R.id.album_gridview_albumname);
			holder.mDel = (ImageView)convertView.findViewById(R.id.album_gridview_albumdel);
			
		}
		holder = (ViewHolder) convertView.getTag();
		if(TextUtils.isEmpty(item.getmAlbumID())){
			
			//拍照按钮
			if(position == 0){
			holder.mCover.setImageResource(R.drawable.album_takephoto_draw);
			// INVISIBLE keeps the name's space when other albums are shown beside the camera cell;
			// GONE collapses it when the camera cell is alone.
			if(mAlbums.size() > 1){
				holder.mName.setVisibility(View.INVISIBLE);
			}else{
				holder.mName.setVisibility(View.GONE);
			}
			holder.mDel.setVisibility(View.GONE);
			}
		}else{
			// With no cover URI the default image is set directly; otherwise Picasso shows the
			// same image while loading and on error.
			if(TextUtils.isEmpty(item.getmCoverImageUri())){
			holder.mCover.setImageResource(R.drawable.news_default_img);
			}else{
				mLoader.load(item.getmCoverImageUri()).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img).into(holder.mCover);
			}
			holder.mName.setText(item.getmAlbumName());
			holder.mName.setVisibility(View.VISIBLE);
			if(mIsSelf){
				holder.mDel.setVisibility(View.VISIBLE);
				// The icon's tag lets the shared listener tell which album was tapped.
				holder.mDel.setTag(item);
				holder.mDel.setOnClickListener(mListener);
			}else{
				holder.mDel.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}
	
	/**
	 * Caches the three child views so getView does not search the layout again for recycled cells.
	 */
	class ViewHolder{
		public ImageView mCover;
		public TextView mName;
		public ImageView mDel;
	}

}

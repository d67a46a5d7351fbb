/*
 * Shows up to four recommended news items, each with a title and a picture whose height is derived
 * from the screen width. The constructor fixes that height and inflater, and getView sets the
 * picture height once per newly inflated row. Rows read the list directly, and an item without a
 * picture URL shows the default image.
 */
package com.lorsanex.cloudread.module.news.adapter;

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
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 
 * 新闻详情推荐adapter
 */
public class ContentRecommendAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so a null list passed to the constructor still leaves getCount working.
	 */
	private ArrayList<NewsInfo> mList = new ArrayList<NewsInfo>();
	private int mHeight;
	private LayoutInflater mInflater;

	public ContentRecommendAdapter(Context context,ArrayList<NewsInfo> list){
		mContext=context;
		if(list!=null){
			mList =list;
		}
		mInflater=LayoutInflater.from(mContext);
		int width=DisplayUtil.getScreenWidth(context);
		// Integer steps in order: half the screen width, times 8, divided by 11, e.g. 1080 gives
		// 540 * 8 / 11 = 392.
		mHeight=width/2*8/11;
	}
	/**
	 * 设置List的值
	 * @param list
	 */
	public void setList(ArrayList<NewsInfo> list){
		mList=list;
	}
	@Override
	public int getCount() {
		// Shows at most four rows: a list of 6 gives 4 and a list of 2 gives 2.
		return  mList.size()<4 ? mList.size():4;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; getView reads mList by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(null==view){
			holder=new ViewHolder();
			view=mInflater.inflate(R.layout.content_recommend_grid_item, null);
			holder.imgPic=(ImageView)view.findViewById(R.id.img_recommend_pic);
			ViewGroup.LayoutParams params=holder.imgPic.getLayoutParams();
			// Height is set only when the row is created, because a recycled row keeps its layout
			// params.
			params.height=mHeight;
			holder.imgPic.setLayoutParams(params);
			holder.tvTitle=(TextView)view.findViewById(R.id.tv_recommend_title);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		NewsInfo info=mList.get(position);
		String picUrl = "";
		if(null!=info){
			holder.tvTitle.setText(info.getTitle());
			picUrl=info.getTitleImg();
		}
		// Picasso loads the URL with the default image as placeholder and error image; an empty
		// URL loads that default image directly, so a recycled row never keeps its old picture.
		if(!TextUtils.isEmpty(picUrl)){
			Picasso.with(mContext).load(picUrl).placeholder(R.drawable.news_default_img)
						.error(R.drawable.news_default_img).resizeDimen(R.dimen.img_max_width, R.dimen.img_max_height).centerInside().into(holder.imgPic);
		}else{
			Picasso.with(mContext).load(R.drawable.news_default_img).placeholder(R.drawable.news_default_img)
							.error(R.drawable.news_default_img).resizeDimen(R.dimen.img_max_width, R.dimen.img_max_height).centerInside().into(holder.imgPic);
		}
		
		return view;
	}
	class ViewHolder {
		/** 推荐图片 */
		ImageView imgPic;
		/** 推荐新闻标题 */
		TextView tvTitle;
	}
}

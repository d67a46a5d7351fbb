/*
 * Binds a ListView of live-feed messages, each shown as text, a picture set or a video depending
 * on its release type. getView builds or reuses a ViewHolder, fills the avatar, name and content,
 * then shows one of three time layouts and the media views matching the type. A like flag on the
 * message links the like button to the heart animation. A click sets the flag and refreshes the
 * list, and the next bind plays the hearts and clears the flag. Images load through Picasso, and a
 * multi-picture message gets a new grid adapter on each bind.
 */
package com.lorsanex.cloudread.module.news.living.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.LivingListMessage;
import com.lorsanex.cloudread.model.VideoInfor;
import com.lorsanex.cloudread.module.news.living.view.PeriscopeLayout;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.TimeUtils;
import com.lorsanex.cloudread.view.CircleImageView;
import com.lorsanex.cloudread.view.PicGridView;
import com.lorsanex.cloudread.view.SelectableRoundedImageView;

import java.util.ArrayList;

/**
 * 联播adapter
 */
public class LivingListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LivingListMessage> mList;
	/**
	 * Release type codes compared against getReleaseType; only these exact strings select a branch
	 * in getView.
	 */
	private static final String TYPE_TEXT = "0";
	private static final String TYPE_PIC = "1";
	private static final String TYPE_VIDEO = "3";

	/**
	 * Reassigned to the current message's image list on each picture-type bind.
	 */
	private ArrayList<String> piclist = new ArrayList<String>();

	public LivingListAdapter(Context context, ArrayList<LivingListMessage> videoList) {
		mContext = context;
		mList = videoList;
	}

	/**
	 * A null list and an empty list both give zero rows.
	 */
	@Override
	public int getCount() {
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are looked up once per inflated row and cached in the tag; a recycled convertView
		// reuses the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_living, parent, false);
			holder.timeLayout1 = (RelativeLayout) convertView.findViewById(R.id.time1_layout);
			holder.timeLayout2 = (RelativeLayout) convertView.findViewById(R.id.time2_layout);
			holder.timeLayout3 = (RelativeLayout) convertView.findViewById(R.id.time3_layout);

			// 分享按钮
			holder.mShare1 = (TextView) holder.timeLayout1.findViewById(R.id.tv_share);
			// Each time layout holds its own share button and time text under the same ids, so
			// these lookups are scoped to each layout rather than to convertView.
			holder.mShare2 = (TextView) holder.timeLayout2.findViewById(R.id.tv_share);
			holder.mShare3 = (TextView) holder.timeLayout3.findViewById(R.id.tv_share);

			// 时间
			holder.mTime1 = (TextView) holder.timeLayout1.findViewById(R.id.time_live);
			holder.mTime2 = (TextView) holder.timeLayout2.findViewById(R.id.time_live);
			holder.mTime3 = (TextView) holder.timeLayout3.findViewById(R.id.time_live);

			// 视频布局
			holder.mVideoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_living_video);
			// 图片
			holder.mPictures = (PicGridView) convertView.findViewById(R.id.gridview_living_pic);
			holder.videoPlayView = (ImageView) convertView.findViewById(R.id.play_living_video);
			holder.mPic = (SelectableRoundedImageView) convertView.findViewById(R.id.imageview_living_pic);

			// 用户点赞
			holder.mZan = (ImageView) convertView.findViewById(R.id.zan);

			// 头像
			holder.mAvater = (CircleImageView) convertView.findViewById(R.id.avater);

			// 内容
			holder.mContent = (TextView) convertView.findViewById(R.id.live_content);

			holder.broadcaster = (TextView) convertView.findViewById(R.id.name_broadcaster);

			holder.periscopeLayout = (PeriscopeLayout) convertView.findViewById(R.id.zan_periscope);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below capture this row's message rather than whatever the
		// reused view shows later.
		final LivingListMessage infor = mList.get(position);

		// A pending like calls addHeart twice, then clears the flag so a later rebind of the same
		// message does not replay the hearts.
		if (infor.getIsZan()) {
			for (int i = 0; i < 2; i++) {
				holder.periscopeLayout.addHeart();
			}
			infor.setIsZan(false);
		}

		// getReleaseType must return non-null here, since equals is called on it in each branch
		// below.
		final String type = infor.getReleaseType();
		holder.mContent.setText(infor.getContent());
		holder.broadcaster.setText(infor.getName());

		// 用户头像
		if (!TextUtils.isEmpty(infor.getAvatar50Url())) {
			// The avatar is resized to the follow-image dimension, with the default image as
			// placeholder and on error.
			Picasso.with(mContext).load(infor.getAvatar50Url()).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img).resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height).centerInside().into(holder.mAvater);
		} else {
			// With no avatar URL, any pending request for this reused ImageView is cancelled so an
			// earlier row's avatar cannot land on it afterwards.
			Picasso.with(mContext).cancelRequest(holder.mAvater);
			holder.mAvater.setImageResource(R.drawable.news_default_img);
		}

		// A type matching none of the three codes leaves the media and time layouts as the reused
		// view last had them.
		if (type.equals(TYPE_PIC)) { // 图片类型

			String time = "";
			// An empty time string gives an empty time text; otherwise it is formatted as month,
			// day, hour and minute.
			if (!TextUtils.isEmpty(infor.getTime())) {
				String simpleStr = "MM月dd日   HH:mm";
				time = TimeUtils.getDateTime(simpleStr, infor.getTime());
			}

			piclist = infor.getImageUrl();
			// A null or empty image list changes no visibility for this row.
			if (piclist != null && piclist.size() > 0) {
				if (piclist.size() == 1) {
					if (!TextUtils.isEmpty(piclist.get(0))) {

						// A single picture reuses the video layout, its play icon and the third
						// time layout.
						holder.mVideoLayout.setVisibility(View.VISIBLE);
						holder.videoPlayView.setVisibility(View.VISIBLE);
						holder.mPictures.setVisibility(View.GONE);

						holder.timeLayout1.setVisibility(View.GONE);
						holder.timeLayout2.setVisibility(View.GONE);
						holder.timeLayout3.setVisibility(View.VISIBLE);
						Picasso.with(mContext).load(piclist.get(0)).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img).resizeDimen(R.dimen.image_follow_height, R.dimen.image_follow_height).centerInside().into(holder.mPic);

					}
					// Set even when the sole URL is empty, in which case the layouts keep their
					// previous visibility.
					holder.mTime3.setText(time);
				} else {
					holder.mPictures.setVisibility(View.VISIBLE);
					holder.mVideoLayout.setVisibility(View.GONE);

					holder.timeLayout1.setVisibility(View.GONE);
					holder.timeLayout3.setVisibility(View.GONE);
					holder.timeLayout2.setVisibility(View.VISIBLE);
					// Three cells span the screen width; on a 1080-pixel-wide screen each cell is
					// 360 pixels.
					int cellWidth = DisplayUtil.getScreenWidth(mContext) / 3;

					LivingPicGridAdapter picAdapter = new LivingPicGridAdapter(mContext, piclist, cellWidth);
					holder.mPictures.setAdapter(picAdapter);

					holder.mTime2.setText(time);
				}
			}
		} else if (type.equals(TYPE_VIDEO)) { // 视频类型
			// Video rows show the video layout and the third time layout, hiding the picture grid.
			holder.mVideoLayout.setVisibility(View.VISIBLE);
			holder.videoPlayView.setVisibility(View.VISIBLE);
			holder.mPictures.setVisibility(View.GONE);

			holder.timeLayout1.setVisibility(View.GONE);
			holder.timeLayout2.setVisibility(View.GONE);
			holder.timeLayout3.setVisibility(View.VISIBLE);

			// Only the first video's thumbnail is used; with no videos, mPic keeps whatever it
			// last showed.
			ArrayList<VideoInfor> videoList = infor.getVideoList();

			if (videoList != null && videoList.size() > 0) {
				String url = videoList.get(0).getThumbnail();

				if (!TextUtils.isEmpty(url)) {
					// Uses the larger default image and fit(), unlike the fixed resize in the
					// single-picture branch.
					Picasso.with(mContext).load(url).placeholder(R.drawable.big_news_default_img).error(R.drawable.big_news_default_img).fit().into(holder.mPic);
				} else {
					Picasso.with(mContext).cancelRequest(holder.mPic);
					holder.mPic.setImageResource(R.drawable.big_news_default_img);
				}
			}

			if (!TextUtils.isEmpty(infor.getTime())) {
				String simpleStr = "MM月dd日   HH:mm";
				String time = TimeUtils.getDateTime(simpleStr, infor.getTime());
				holder.mTime3.setText(time);
			} else {
				holder.mTime3.setText("");
			}

		} else if (type.equals(TYPE_TEXT)) { // 文字类型

			// Text rows hide all media and show only the first time layout.
			holder.mVideoLayout.setVisibility(View.GONE);
			holder.mPictures.setVisibility(View.GONE);

			holder.timeLayout2.setVisibility(View.GONE);
			holder.timeLayout3.setVisibility(View.GONE);
			holder.timeLayout1.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(infor.getTime())) {
				String simpleStr = "MM月dd日   HH:mm";
				String time = TimeUtils.getDateTime(simpleStr, infor.getTime());
				holder.mTime1.setText(time);
			} else {
				holder.mTime1.setText("");
			}
		}

		// A like sets the flag and refreshes the whole list, so the next getView for this message
		// adds the hearts.
		holder.mZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infor.setIsZan(true);

				notifyDataSetChanged();

			}
		});
		holder.mShare1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		holder.mShare2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("mTime2", "onclick 调用 了");

			}
		});

		holder.mShare3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(type.equals(TYPE_VIDEO)){
					
					
				}else if (type.equals(TYPE_PIC)) { // 图片类型
					
					
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Holds the views of one inflated row; the time layout shown depends on release type, and
	 * timeLayout3 also serves single-picture messages.
	 */
	class ViewHolder {

		private RelativeLayout timeLayout1; // 纯文本时间布局
		private RelativeLayout timeLayout2; // 图集时间布局
		private RelativeLayout timeLayout3; // 视频时间布局
		private TextView mShare1;
		private TextView mShare2;
		private TextView mShare3;

		private CircleImageView mAvater; // 头像
		private TextView mTime1; // 文字时间
		private TextView mTime2; // 图集时间
		private TextView mTime3; // 视频时间
		private TextView mContent; // 联播内容
		private RelativeLayout mVideoLayout; // 视频父布局
		private ImageView videoPlayView; // 视频播放按钮
		private SelectableRoundedImageView mPic; // 视频缩略图
		private PicGridView mPictures; // 图集GridView
		private ImageView mZan; // 点赞
		private PeriscopeLayout periscopeLayout;
		private TextView broadcaster; // 播音员
	}

	/**
	 * Replaces the list reference only; notifyDataSetChanged is not called here.
	 */
	public void setList(ArrayList<LivingListMessage> list) {
		this.mList = list;
	}
}

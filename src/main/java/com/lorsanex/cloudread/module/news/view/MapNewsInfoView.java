/*
 * Shows map news items as cards in a horizontal cover flow and reports the selected card's
 * MarkerData to a Handler. update() supplies the list, the initial selection and the Handler. Each
 * selection then posts a MESSAGE_WHAT_CHANGE_LOCATION message 100 ms later. Each card shows a
 * title, a description, an optional date and an image loaded with Picasso. Tapping a card plays a
 * video, opens a news page, or opens a summary page built from its text, depending on the item's
 * type and URL.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.mapnews.MarkerData;
import com.lorsanex.cloudread.module.news.MapNewsActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.SpaceNewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.MapNewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.Tool;
import com.lorsanex.cloudread.view.coverflow.FancyCoverFlow;
import com.lorsanex.cloudread.view.coverflow.FancyCoverFlowAdapter;

import java.util.List;

public class MapNewsInfoView extends RelativeLayout implements
		AdapterView.OnItemSelectedListener {

	private FancyCoverFlow fancyCoverFlow;
	private FancyCoverFlowSampleAdapter mAdapter;
	/**
	 * Both are set only by update(), and onItemSelected sends nothing while either is null.
	 */
	private Handler mHandler;
	/**
	 * The same reference is handed to the adapter, so cover-flow positions index straight into it.
	 */
	private List<MapNewsInfo> mMapNewsInfos;

	public MapNewsInfoView(Context context) {
		super(context);
		init();
	}

	public MapNewsInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapNewsInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.layout_map_news_info, this);
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow1);
		// Unselected cards keep full alpha and are scaled to 0.8. The negative spacing of -15 lets
		// neighbouring cards overlap, and they are not rotated.
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.8f);
		fancyCoverFlow.setSpacing(-15);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setOnItemSelectedListener(this);
		// mMapNewsInfos is still null at this point, so the adapter starts empty (getCount returns
		// 0) until update() supplies a list.
		mAdapter = new FancyCoverFlowSampleAdapter(getContext(), mMapNewsInfos);
		fancyCoverFlow.setAdapter(mAdapter);
	}

	/**
	 * 更新数据
	 * 
	 * @param list
	 * @param selection
	 * @param handler
	 */
	public void update(List<MapNewsInfo> list, int selection, Handler handler) {
		// A null list is ignored entirely, leaving the previous list, Handler and selection
		// unchanged.
		if (mAdapter != null && list != null) {
			// The list and Handler are stored before setSelection, so any selection callback it
			// triggers sees the new data.
			this.mMapNewsInfos = list;
			this.mHandler = handler;
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
			fancyCoverFlow.setSelection(selection);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(mMapNewsInfos != null && mHandler != null) {
			// position indexes this list directly because the adapter holds the same list.
			MarkerData markerData = mMapNewsInfos.get(position).getMarkerData();
			// The receiving handler gets what MESSAGE_WHAT_CHANGE_LOCATION with MarkerData as obj,
			// 100 ms later.
			Message msg = new Message();
			msg.what = MapNewsActivity.MESSAGE_WHAT_CHANGE_LOCATION;
			msg.obj = markerData;
			// Pending messages are not removed, so quick scrolling queues one message per selected
			// card.
			mHandler.sendMessageDelayed(msg,100);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Card size is fixed once, at adapter construction, from the screen dimensions.
	 */
	class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

		private List<MapNewsInfo> list;
		private int width;
		private int height;

		public FancyCoverFlowSampleAdapter(Context context,
				List<MapNewsInfo> list) {
			this.list = list;
			// Width is the screen width minus mapnews_pop_margin. Height is 54% of the screen
			// height, cast down: 1920 px gives 1036.8, stored as 1036.
			width = DisplayUtil.getScreenWidth(context)
					- getContext().getResources().getDimensionPixelSize(
							R.dimen.mapnews_pop_margin);
			height = (int) (DisplayUtil.getScreenHeight(context) * 0.54);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the cover flow shows no cards before update().
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		

		@Override
		public View getCoverFlowItem(int position, View reuseableView,
				ViewGroup viewGroup) {
			
			ViewHolder holder;
			
			// Views are inflated only when no recycled view is offered. The ViewHolder kept in the
			// tag avoids repeated findViewById calls on reuse.
			if (reuseableView == null) {
				holder = new ViewHolder();
				reuseableView = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.map_news_info, viewGroup, false);
				// Every card gets the same fixed width and height, whatever the item layout
				// specifies.
				reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(
						width, height));
				
				holder.img = (ImageView) reuseableView
						.findViewById(R.id.imageview_map_news_info);
				holder.tvDate = (TextView) reuseableView
						.findViewById(R.id.textview_map_news_info_date);
				holder.tvTitle = (TextView) reuseableView
						.findViewById(R.id.textview_map_news_info_title);
				holder.tvDesc = (TextView) reuseableView
						.findViewById(R.id.textview_map_news_info_desc);
				reuseableView.setTag(holder);
			} else {
				holder = (ViewHolder) reuseableView.getTag();
			}
			final MapNewsInfo info = list.get(position);
			String date = info.getDate();
			holder.tvTitle.setText(info.getTitle());
			holder.tvDesc.setText(info.getDesc());

			//根据网络情况进行加载图片
			boolean showimg=Tool.showImg();
			// An empty or null date hides the field with INVISIBLE, which keeps its space. The
			// else branch must set VISIBLE again, because a recycled view may arrive hidden.
			if (TextUtils.isEmpty(date)){
				holder.tvDate.setVisibility(View.INVISIBLE);
			}else{
				holder.tvDate.setText(date);
				holder.tvDate.setVisibility(View.VISIBLE);
			}
			
		    
		    // The default image is shown when typeData is empty or Tool.showImg() returns false.
		    // Otherwise typeData is loaded as an image URL, with the default as placeholder and
		    // error image. The same typeData is the video source in startContent.
		    if (TextUtils.isEmpty(info.getTypeData()) || !showimg){
		    	Picasso.with(getContext()).load(R.drawable.big_news_default_img)
        		.into(holder.img);
        	}else{
        		Picasso.with(getContext()).load(info.getTypeData())
				.placeholder(R.drawable.big_news_default_img).error(
						R.drawable.big_news_default_img)
				.into(holder.img);
        	}
			
			// A new listener is attached on every bind so that a recycled view opens the item
			// currently shown in it, captured through the final info.
			reuseableView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startContent(info);
				}

			});
			return reuseableView;
		}

		/**
		 * type为新闻且url不为empty启动new_content_Activity type为vid启动播放器
		 * url为empty，直接拿数据，启动space_content_Activity.
		 * 
		 * @param info
		 */
		private void startContent(final MapNewsInfo info) {
			
		
				// The video check comes first: a "vid" item with non-empty typeData plays even if
				// it has a URL. Otherwise a non-empty url opens NewsContentActivity. With neither,
				// a summary page is built from the title and description.
				if (info != null) {
					String url = info.getUrl();
					String type = info.getType();
					String typedata = info.getTypeData();
					if ("vid".equals(type)
							&& !TextUtils.isEmpty(typedata) ) {
						PlayMedia.getInstance().playMediaVideo(getContext(),
								false, typedata, info.getTitle());
					} else if (!TextUtils.isEmpty(url)) {
						NewsInfo newsInfo = new NewsInfo();
						newsInfo.setUrl(url);
						newsInfo.setTitle(info.getTitle());
						newsInfo.setWeixinUrl(info.getWeiXinUrl());
						Intent intent = new Intent(getContext(),
								NewsContentActivity.class);

						// An object extra needs NewsInfo to be Serializable or Parcelable. It
						// carries only the url, title and weixinUrl.
						intent.putExtra("newsInfo", newsInfo);
						intent.putExtra("mapnews", "0");
						getContext().startActivity(intent);
					} else {
						String news_summary = dealSummary(info.getTitle(),
								info.getDesc());

						Intent intent = new Intent(getContext(),
								SpaceNewsContentActivity.class);

						intent.putExtra("news_summary", news_summary);
						intent.putExtra("weixinUrl", info.getWeiXinUrl());
						getContext().startActivity(intent);
					}

				}
			

		}

		/**
		 * Concatenates the raw strings into HTML without escaping, and a null argument becomes the
		 * text "null". For example, title A and content B give <div
		 * class='tit'><h3>A</h3></div><div class='main-content'><p>B<p></div>.
		 */
		private String dealSummary(String title, String content) {
			String div_tit = "<div class='tit'>";
			String h3 = "<h3>" + title + "</h3>";
			String div = "</div>";
			String div_content = "<div class='main-content'>";
			String p = "<p>" + content + "<p>";
			return div_tit + h3 + div + div_content + p + div;
		}

		class ViewHolder {
			ImageView img;
			TextView tvDate;
			TextView tvTitle;
			TextView tvDesc;
		}

		public List<MapNewsInfo> getList() {
			return list;
		}

		/**
		 * Replaces only the reference; the caller must then call notifyDataSetChanged, as update()
		 * does.
		 */
		public void setList(List<MapNewsInfo> list) {
			this.list = list;
		}
	}
}

/*
 * Shows a list of map news items, each row with a title, a description and an optional header
 * image or video mark, and opens a different screen for a tapped item depending on its type and
 * fields. The list comes in through the constructor and is held in mInfoList, which both the row
 * adapter and the click handler read, so a clicked position indexes the same item that row was
 * drawn from. Row images are sized from the screen width and an optional "width,height" string,
 * then loaded with Picasso. Tapping a row leads to video playback, a web content screen, or an
 * HTML summary screen.
 */
package com.lorsanex.cloudread.module.news.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.SpaceNewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.MapNewsInfo;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link MapNewsInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
@SuppressLint("ValidFragment")
public class MapNewsInfoFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	/**
	 * Starts empty, so a fragment built through the no-argument constructor shows no rows.
	 */
	private List<MapNewsInfo> mInfoList = new ArrayList<MapNewsInfo>();

	public MapNewsInfoFragment() {

	}
	
	/**
	 * Keeps the given list reference as it is, and the adapter and onItemClick later read that
	 * same list.
	 */
	public MapNewsInfoFragment(List<MapNewsInfo> infoList) {
		mInfoList = infoList;
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 * 
	 * @return A new instance of fragment MapNewsInfoFragment.
	 */
	public static MapNewsInfoFragment newInstance() {
		// Uses the no-argument constructor, so this instance shows an empty list, and its
		// arguments Bundle holds no entries.
		MapNewsInfoFragment fragment = new MapNewsInfoFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_news_info, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mListView = (ListView)view.findViewById(R.id.listview_map_news_info);
		mListView.setOnItemClickListener(this);
		// The adapter is attached only after the list view is found in the inflated layout.
		mListView.setAdapter(new TimeNewsInfoAdapter(getActivity(), mInfoList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startContent(mInfoList.get(position));
	}
	
	/**
	 * Destinations are tried in order: video playback when type is "vid" and typedata is
	 * non-empty, otherwise the web content screen when url is non-empty, otherwise an HTML
	 * summary. For example, a "vid" item with empty typedata but a url opens NewsContentActivity.
	 * A null info does nothing.
	 */
	private void startContent(MapNewsInfo info) {
		if (info != null) {
			String url = info.getUrl();
			String type = info.getType();
			String typedata = info.getTypeData();
			// 视频类型的新闻
			if ("vid".equals(type) && !TextUtils.isEmpty(typedata)) {
				PlayMedia.getInstance().playMediaVideo(getActivity(), false, typedata, info.getTitle());
			} else if (!TextUtils.isEmpty(url)) {
				NewsInfo newsInfo = new NewsInfo();
				newsInfo.setUrl(url);
				newsInfo.setTitle(info.getTitle());
				newsInfo.setWeixinUrl(info.getWeiXinUrl());
				Intent intent = new Intent(getActivity(),NewsContentActivity.class);
				intent.putExtra("newsInfo", newsInfo);
				intent.putExtra("mapnews", "0");
				startActivity(intent);
			} else {
				String summary = dealSummary(info.getTitle(),info.getDesc()); 
				Intent intent = new Intent(getActivity(),SpaceNewsContentActivity.class);
				intent.putExtra("news_summary", summary);
				intent.putExtra("weixinUrl", info.getWeiXinUrl());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 处理简述部分内容
	 */
	private String dealSummary(String title, String summary) {
		// Builds the HTML passed to SpaceNewsContentActivity, and Java string concatenation turns
		// a null title or summary into the text "null".
		return "<div class='tit'><h3>" + title + "</h3></div>"
				+ "<div class='main-content'><p>" + summary + "<p></div>";
	}
	
	/**
	 * 列表适配器
	 */
	class TimeNewsInfoAdapter extends BaseAdapter {

		/**
		 * Image width and height are worked out once per adapter in init and reused for every row.
		 */
		private Context mContext;
		private List<MapNewsInfo> list;
		
		private int imgWidth;
		private int imgHeight;

		public TimeNewsInfoAdapter(Context context, List<MapNewsInfo> infoList) {
			mContext = context;
			list = infoList;
			
			init();
		}
		
		private void init() {
			int screenWidth = DisplayUtil.getScreenWidth(mContext);
			int margins = mContext.getResources().getDimensionPixelSize(R.dimen.time_news_img_margin);
			// The image spans the screen less one margin on each side. For example, a 1080 px
			// screen with a 24 px margin gives 1032.
			imgWidth = screenWidth - 2 * margins;
			// Default row image height, used when no size string is given or no image is shown.
			imgHeight = mContext.getResources().getDimensionPixelSize(R.dimen.time_news_img_height);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views looked up once, then cached in the tag so
			// that recycled rows skip findViewById.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_time_news_info, parent, false);
				holder.ivHead = (ImageView)convertView.findViewById(R.id.imageview_time_news_head);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.textview_time_news_title);
				holder.tvDes = (TextView)convertView.findViewById(R.id.textview_time_news_des);
				holder.ivVideo = (ImageView)convertView.findViewById(R.id.imageview_time_news_video);
				holder.rlHead = (RelativeLayout)convertView.findViewById(R.id.layout_time_news_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MapNewsInfo info = list.get(position);
			String imgUrl = info.getTypeData2();
			String type = info.getType();
			String imgSize = info.getImgSize();
			boolean showimg = Tool.showImg();
			holder.tvTitle.setText(info.getTitle());
			holder.tvDes.setText(info.getDesc());
			// Rows are recycled, so the header is made visible again on each bind before the type
			// rules may hide it. Otherwise a row hidden earlier would stay hidden.
			holder.rlHead.setVisibility(View.VISIBLE);
			// For "vid" rows the video cover replaces typeData2 as the image source, and the
			// header is hidden when there is no video data.
			if (type.equals("vid")) {
				if (TextUtils.isEmpty(info.getTypeData())) {
					holder.rlHead.setVisibility(View.GONE);
				} else {
					holder.ivVideo.setVisibility(View.VISIBLE);
				}
				imgUrl =  info.getVideoCover();
			} else {
				holder.ivVideo.setVisibility(View.INVISIBLE);
			}
			
			// "text" rows never show the header, whatever image fields they hold.
			if (type.equals("text")) {
				holder.rlHead.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(imgUrl) && showimg) {
				showImg(holder.ivHead, imgSize, imgUrl);
			} else {
				// Cancelling stops an earlier Picasso load for this recycled ImageView from later
				// overwriting the default image.
				Picasso.with(mContext).cancelRequest(holder.ivHead);
				RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) holder.ivHead.getLayoutParams();
				headParams.height = imgHeight;
				holder.ivHead.setLayoutParams(headParams);
				holder.ivHead.setImageResource(R.drawable.big_news_default_img);
			}
			
			return convertView;
		}

		class ViewHolder {
			ImageView ivHead;
			ImageView ivVideo;
			RelativeLayout rlHead;
			TextView tvTitle;
			TextView tvDes;
		}
		
		private void showImg(ImageView iv, String size, String url) {
			int imgH = imgHeight;
			// size holds the source "width,height", and the height is scaled to keep that ratio at
			// imgWidth. For example, "600,400" with imgWidth 1032 gives 400*1032/600 = 688.
			// Multiplying before dividing keeps integer precision. With fewer than two parts, the
			// default height stays.
			if (!TextUtils.isEmpty(size)) {
				String[] strs = size.split(",");
				if (strs != null && strs.length > 1) {
					int w = Integer.parseInt(strs[0]);
					int h = Integer.parseInt(strs[1]);
					imgH = h * imgWidth / w;
				}
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			layoutParams.height = imgH;
			iv.setLayoutParams(layoutParams);
			
			// The bitmap is resized to the computed box and center-cropped to fill it, and the
			// same default drawable serves as placeholder and error image.
			Picasso.with(mContext).load(url).placeholder(R.drawable.big_news_default_img)
			.error(R.drawable.big_news_default_img).resize(imgWidth, imgH).centerCrop().into(iv);

		}
	}

}

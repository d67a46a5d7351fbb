/*
 * Binds a list of map-based feed items to rows that show a title with emoticons and links, a time,
 * an optional image, a type icon and an arrow, and opens a different screen depending on the
 * numeric messageType. Rows reuse a ListItemView holder stored as the view tag. Each bind copies
 * the current item's fields into the holder, so listeners that were attached once when the row was
 * inflated still act on the item now shown. setItemList must supply the data; until then the list
 * reports no rows. Binding also records the user fields of the row bound most recently, and
 * getUserVO returns them.
 */
package com.lorsanex.cloudread.module.follow.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.picturedetails.PictureDetailsActivity;
import com.lorsanex.cloudread.module.Friend.adapter.AttentionMyAttentionNewAdapter;
import com.lorsanex.cloudread.module.news.BlogContentActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Each item is a Map whose values are turned into text with String.valueOf, so a missing key
 * becomes the text "null" rather than an empty string.
 */
public class FollowNewPersonalAdapter extends BaseAdapter {

	protected LayoutInflater m_listContainer;
	protected List<Map<String, Object>> m_listItems;
	private Activity m_context;
	private Map<String, Object> m_lastUserVO;
	private Boolean m_isHost = false;

	public FollowNewPersonalAdapter(Activity context) {
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);

	}

	/**
	 * 
	 * Title:得到最后一个VO
	 * 
	 */
	public Map<String, Object> getUserVO() {
		// Holds the user of the row bound most recently, which depends on the scroll order and not
		// on position in the list.
		return m_lastUserVO;
	}

	/**
	 * 
	 * Title:设置自己
	 * 
	 */
	public void setIsHost(Boolean isHost) {
		m_isHost = isHost;
	}

	/**
	 * 
	 * Title:得到自己
	 * 
	 */
	public Boolean getIsHost() {
		return m_isHost;
	}

	@Override
	public int getCount() {
		// With no list set the adapter reports zero rows, so getView is never asked to read a null
		// list.
		return m_listItems != null ? m_listItems.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return m_listItems != null ? m_listItems.get(position) : null;
	}

	public void setItemList(List<Map<String, Object>> itemList) {
		this.m_listItems = itemList;
	}

	public List<Map<String, Object>> getItemList() {
		return m_listItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItemView listItemView;// 取得列表项的视图对象
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.follow_new_personal_item, null);
			listItemView.txt_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			listItemView.pic_pic = (ImageView) convertView
					.findViewById(R.id.pic);

			listItemView.pic_type = (ImageView) convertView
					.findViewById(R.id.pic_type);
			listItemView.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);
			listItemView.pic_arrow = (ImageView) convertView
					.findViewById(R.id.pic_arrow);
			listItemView.txt_share = (TextView) convertView
					.findViewById(R.id.txt_share);

			convertView.setTag(listItemView);
			// Captures the holder, not its values, so this listener, created once per inflated
			// row, reads whichever item the row shows when it is tapped.
			final ListItemView view = listItemView;
			listItemView.pic_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds the image URL only while the image is visible, and is cleared
					// to null when the item has none.
					if (v.getTag() != null) {
						int type;
						try {
							// A messageType that is not a number, including the text "null", falls
							// through to -1 and opens the plain image viewer.
							type = Integer.valueOf(view.messageType);
						} catch (NumberFormatException e) {
							type = -1;
						}
						if (type == 31 || type == 30 || type == 40) {// 内容中加图片或者有图片或者视频
							switch (type) {
							case 30:
								Intent pictureDetIntent = new Intent(m_context,
										PictureDetailsActivity.class);
								pictureDetIntent.putExtra("picUrl",
										view.url);
								m_context.startActivity(pictureDetIntent);
								break;
							case 31:
								Intent pictureIntent = new Intent(m_context,
										PictureActivity.class);
								pictureIntent.putExtra("title",
                                        view.title);
								pictureIntent.putExtra("picturesurl",
                                        view.url);
								pictureIntent
										.putExtra("fileUuid", view.contentId);
								pictureIntent.putExtra("messageType", ""
                                        + view.messageType);
								pictureIntent.putExtra("fromtag", true);
								pictureIntent
										.putExtra(
												"weixinUrl",view.weixinUrl);
								m_context.startActivity(pictureIntent);
								break;
							case 40:
								PlayMedia.getInstance().playMediaVideo(m_context, false, view.url, view.title);
								break;
							}
						} else {
							Intent intent = new Intent(m_context,
									PictureDetailsActivity.class);
							intent.putExtra("picUrl", String.valueOf(v
									.getTag()));
							m_context.startActivity(intent);
						}

					}
				}
			});
			// Opens the options popup with the current item's type, id, title and weixinUrl.
			listItemView.txt_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MoreOptionsPop moreOptionsPop = new MoreOptionsPop(
							m_context);
					moreOptionsPop.show(false, view.messageType,
                            view.contentId, "", view.title,
                            view.weixinUrl, "", null);

				}
			});

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
        listItemView.id=String.valueOf(m_listItems
                .get(position).get("userId"));
        listItemView.loginName=String.valueOf(m_listItems
                .get(position).get("userName"));
        listItemView.nickName=String
                .valueOf(m_listItems.get(position).get("nickName"));
        listItemView.userType=String
                .valueOf(m_listItems.get(position).get("usertype"));
        // Runs on every bind and replaces the stored user map.
        listItemView.initVO();

		String title = String.valueOf(m_listItems.get(position)
				.get("title"));
		// Emoticons are sized to the title's text size; an empty title yields null and leaves the
		// view without text.
		listItemView.txt_title.setText(showComplexPic(title,
                listItemView.txt_title.getTextSize()));
		listItemView.txt_time.setText(String.valueOf(m_listItems
                .get(position).get("createTime")));
		refreshLink(listItemView.txt_title);
        listItemView.contentId = String.valueOf(m_listItems.get(position)
				.get("contentId"));
		listItemView.setUrl(String.valueOf(m_listItems.get(position)
				.get("url")));
		listItemView.setMessageType(String.valueOf(m_listItems.get(position)
				.get("messageType")));
		listItemView.title = String.valueOf(m_listItems.get(position)
				.get("title"));
		listItemView.weixinUrl = String.valueOf(m_listItems.get(position)
				.get("weixinUrl"));

		String imageUrl = String.valueOf(m_listItems.get(position)
				.get("imageUrl"));
		// Only an actual empty string hides the image; a missing key produces "null", which is not
		// empty.
		if (imageUrl.isEmpty()) {
			listItemView.pic_pic.setVisibility(View.GONE);
			listItemView.pic_pic.setTag(null);
		} else {
			listItemView.pic_pic.setVisibility(View.VISIBLE);
			listItemView.pic_pic.setTag(imageUrl);
			displayImage(imageUrl, listItemView.pic_pic);

		}
		int type = -1;
		// The same parse as the image click: a non-numeric type maps to -1, which the row click
		// ignores.
		if(!listItemView.messageType.isEmpty()){
			try {
				type = Integer.valueOf(listItemView.messageType);
			} catch (NumberFormatException e) {
				type = -1;
			}
		}
		final int clickType = type;
		final ListItemView view = listItemView;
		// Set again on every bind because clickType is a plain value captured at bind time, unlike
		// the image listener, which reads the holder.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (clickType) {
				// 原创和文章
				case 20:
				case 21:
				case 290:// 长微博
					BlogContentActivity.intentBuilder intentBuilder = new BlogContentActivity.intentBuilder();
					intentBuilder.setFromContext(m_context);
					intentBuilder.setBlogId(view.contentId);
					intentBuilder.setBlogTitle(view.title);
					
					intentBuilder.setBlogContentUrl(view.url);
					intentBuilder.setBlogWeiXinUrl(view.weixinUrl);
					intentBuilder.setMessageType(view.messageType);
					m_context.startActivity(intentBuilder.build());
					break;
				case 30:
					Intent pictureDetIntent = new Intent(m_context,
							PictureDetailsActivity.class);
					pictureDetIntent.putExtra("picUrl", view.url);
					m_context.startActivity(pictureDetIntent);
					break;
				case 31:
					Intent pictureIntent = new Intent(m_context,
							PictureActivity.class);
					pictureIntent.putExtra("title", view.title);
					pictureIntent.putExtra("picturesurl", view.url);
					pictureIntent.putExtra("fileUuid", view.contentId);
					pictureIntent.putExtra("messageType", ""
							+ view.messageType);
					pictureIntent.putExtra("fromtag", true);
					pictureIntent.putExtra("weixinUrl", view.weixinUrl);
					m_context.startActivity(pictureIntent);
					break;
				case 40:
					PlayMedia.getInstance().playMediaVideo(m_context, false, view.url, view.title);
					break;
				case 60:
					// 投票连接
					if (!view.url.isEmpty()) {
						Intent intent = new Intent(m_context,
								LinkTextActivity.class);
						intent.putExtra("url", view.url);
						intent.putExtra("isFrom", 60);
						intent.putExtra("newsId", view.contentId);
						m_context.startActivity(intent);
					}
					break;
					// 动漫
				case 170:
					// The cartoon screen gets only the URL and origin code, with no newsId.
					Intent intent = new Intent(
							m_context, LinkTextActivity.class);
					intent.putExtra("url", view.url);
					intent.putExtra("isFrom",
                            170);
					m_context.startActivity(intent);
					break;
				default:
					break;
				}

			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views together with the fields the click handlers read.
	 */
	class ListItemView {
		TextView txt_title;// 内容
		TextView txt_time;// 时间
		TextView txt_share;
		ImageView pic_pic;
		ImageView pic_type;
		ImageView pic_arrow;
		String id;
		String loginName;
		String nickName;
		String userType;
		Map<String, Object> vo;// 用户VO
		String url;
		String messageType;
		String title;
		String weixinUrl;
		String contentId;

		public void setMessageType(String type) {
			this.messageType = type;
			if (type != null) {
				// The type icon comes from a shared map keyed by messageType text; unknown types
				// hide the icon but keep its space through INVISIBLE.
				if (AttentionMyAttentionNewAdapter.getTypePicMap().keySet().contains(type)) {
					displayImage(AttentionMyAttentionNewAdapter.getTypePicMap().get(type).intValue(), pic_type);
					pic_type.setVisibility(View.VISIBLE);
				}else{
					pic_type.setVisibility(View.INVISIBLE);
				}
			}
		}

		public void setUrl(String url) {
			this.url = url;
			// The arrow shows only when the item has a non-empty URL, and the hidden arrow still
			// takes up space.
			pic_arrow.setVisibility((url != null && !url.isEmpty()) ? View.VISIBLE
					: View.INVISIBLE);
		}

		/**
		 * 
		 * Title:转成保存VO
		 * 
		 */
		public void initVO() {
			// A new map is built on each bind so a map handed out earlier by getUserVO is not
			// changed by later binds.
			vo = new HashMap<String, Object>();
			vo.put("userId", this.id);
			vo.put("loginName", this.loginName);
			vo.put("nickName", this.nickName);
			vo.put("userType", this.userType);

			m_lastUserVO = vo;
		}
	}

	public class bundleBuilder {
	}

	private void displayImage(String imageUrl, ImageView imageView) {

		// Non-empty URLs load through Picasso, scaled to fit inside 254 by 170 with a placeholder
		// and an error image.
		if (!TextUtils.isEmpty(imageUrl)) {
			Picasso.with(m_context).load(imageUrl)
					.placeholder(R.drawable.big_news_default_img)
					.error(R.drawable.big_news_default_img)
					.resize(254, 170).centerInside().into(imageView);
		} else {
			// Cancelling first stops an earlier load on this recycled view from replacing the
			// default image when it finishes.
			Picasso.with(m_context).cancelRequest(imageView);
			imageView.setImageResource(R.drawable.news_default_img);
		}
	}

	private void displayImage(int imageResId, ImageView imageView) {
		// A resource id of 0 means no resource and falls back to the default image, as an empty
		// URL does.
		if (imageResId != 0) {
			Picasso.with(m_context).load(imageResId)
					.placeholder(R.drawable.big_news_default_img)
					.error(R.drawable.big_news_default_img)
					.resize(148, 104).centerInside().into(imageView);
		} else {
			Picasso.with(m_context).cancelRequest(imageView);
			imageView.setImageResource(R.drawable.news_default_img);
		}
	}

	/**
	 * 渲染url、话题连接
	 */
	private void refreshLink(TextView t) {
		Pattern topicPattern = Pattern.compile("#([^#]+?)#");
		// Builds the topic link prefix, a scheme with the query key "uid" followed by "=", which
		// addLinkifyTopic attaches to topic spans.
		String topic = String.format("%s/?%s=", "devdiv://intent_topic", "uid");
		String user = String.format("%s/?%s=", "devdiv://intent_at", "uid");
		StringUtil.addLinkifyWebURL(t);
		StringUtil.addLinkifyTopic(t, topic, null);
	}

	/**
	 * 替换表情，生成富文本
	 */
	private SpannableString showComplexPic(String s, float textSize) {
		return TextUtils.isEmpty(s) ? null : StringUtil.getComplexPicStr2(
				m_context, s, textSize);
	}

}

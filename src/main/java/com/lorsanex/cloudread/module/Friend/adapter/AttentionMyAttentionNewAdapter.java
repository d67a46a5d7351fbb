/*
 * Binds a list of map-based follow entries to rows that show a followed user's name and avatar
 * plus one piece of content they posted, each row having a collapsed and an expanded state.
 * getView copies each item's keys (userId, nickName, messageType, url, title, imageUrl, isShow,
 * readed and others) into a reused ListItemView holder. It then wires click listeners that toggle
 * the row, mark it read through the MyAttentionProcessor and open a screen chosen by messageType.
 * The expanded state is stored in the item map under isShow, so it survives view recycling. Two
 * access flags from preferences decide whether avatars are clickable and whether a content tap
 * opens the detail screen or the user's feed, and each kind of tap is counted in preferences.
 */
package com.lorsanex.cloudread.module.Friend.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.picturedetails.PictureDetailsActivity;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.follow.MoreFollowActivity;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewPersonalActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AttentionMyAttentionNewAdapter extends BaseAdapter {
	/**
	 * Lookup tables keyed by the messageType string, built on first access and shared by every
	 * adapter instance.
	 */
	private static HashMap<String, Integer> typePicMap = null;
	private static HashMap<String, String> typeStringMap = null;

	/**
	 * Keys 1 to 4 form a second set next to the numeric content types, and 30 and 31 map to the
	 * same picture.
	 */
	public static HashMap<String, Integer> getTypePicMap() {
		if (null == typePicMap) {
			typePicMap = new HashMap<String, Integer>();
			typePicMap.put("20", R.drawable.pic_my_attention_blog); // 博客;
			typePicMap.put("21", R.drawable.pic_my_attention_thinker); // 思客;
			typePicMap.put("30", R.drawable.pic_my_attention_pic_collection); // 相册
			typePicMap.put("31", R.drawable.pic_my_attention_pic_collection); // 相册
			typePicMap.put("40", R.drawable.pic_my_attention_movie); // 视频
			typePicMap.put("60", R.drawable.pic_my_attention_mblog); // 微博;
			typePicMap.put("170", R.drawable.pic_my_attention_forum); // 帖子;
			typePicMap.put("290", R.drawable.pic_my_attention_media); // 媒体;

			typePicMap.put("1", R.drawable.pic_my_attention_debate); // 辩论
			typePicMap.put("2", R.drawable.pic_my_attention_movie); // 视频
			typePicMap.put("3", R.drawable.pic_my_attention_pic_collection); // 图片
			typePicMap.put("4", R.drawable.pic_my_attention_topic); // 专题
		}
		return typePicMap;
	}

	/**
	 * Feeds the source line in getView; a key absent from this table makes get return null, which
	 * the string concatenation there prints as the text null.
	 */
	public static HashMap<String, String> getTypeStringMap() {
		if (null == typeStringMap) {
			typeStringMap = new HashMap<String, String>();
			typeStringMap.put("20", "博客");
			typeStringMap.put("21", "思客");
			typeStringMap.put("30", "相册");
			typeStringMap.put("31", "相册");
			typeStringMap.put("40", "视频");
			typeStringMap.put("60", "微博");
			typeStringMap.put("170", "帖子");
			typeStringMap.put("290", "媒体");
		}
		return typeStringMap;
	}

	/**
	 * Per-row holder stored on the inflated view with setTag, so a recycled convertView keeps its
	 * widget lookups; it also caches the bound item's user and content fields that the click
	 * listeners read.
	 */
	public class ListItemView { // 自定义控件集合
		Map<String, Object> vo;
		String id;
		String nickName;
		String loginName;
		String userType;

		String behaviourId;
		String behaviourType;
		String behaviourUrl;
		String behaviourWeixinUrl;
		String behaviourTitle;

		UserImageView pic_avatar;
		ImageView pic_arrow;
		ImageView pic_arrow2;
		ImageView pic_behaviour2;
		TextView txt_id;
		TextView txt_behaviour;
		ImageView btn_new;
		View area_top;
		View area_user;

		TextView txt_behaviour2;
		TextView txt_behaviour2_from;
		Button btn_homepage;
		RelativeLayout layout_btn;
		RelativeLayout layout_name;
		RelativeLayout layout_behaviour;
		RelativeLayout layout_content;

		/**
		 * true hides the top area, the one-line text and the first arrow, and shows the content
		 * block, the button bar and the second arrow; false does the reverse. A null argument
		 * throws on unboxing.
		 */
		public void setShow(Boolean shown) {
			isShow = shown;
			area_top.setVisibility(shown ? View.GONE : View.VISIBLE);
			txt_behaviour.setVisibility(shown ? View.GONE : View.VISIBLE);
			layout_behaviour.setVisibility(shown ? View.VISIBLE : View.GONE);
			layout_btn.setVisibility(shown ? View.VISIBLE : View.GONE);
			pic_arrow.setVisibility(shown ? View.GONE : View.VISIBLE);
			pic_arrow2.setVisibility(shown ? View.VISIBLE : View.GONE);
		}

		/**
		 * Holds the last value passed to setShow; getView restores the state from the item map's
		 * isShow entry, not from this field.
		 */
		Boolean isShow = false;
		/**
		 * Chooses the helper row's target in getHelperView: 0 opens login, 1 opens the more-follow
		 * screen, and other values do nothing.
		 */
		int intentType = 0;

		public ListItemView() {
		}

		/**
		 * For the holder that getHelperView tags on its view; txt_id and txt_behaviour are null on
		 * a fresh holder until that method fills them.
		 */
		public void setHelperData(int type, String name, String behaviour) {
			intentType = type;
			txt_id.setText(name);
			txt_behaviour.setText(behaviour);
		}

		/**
		 * Only the exact string true hides the new marker, and INVISIBLE keeps its space; any
		 * other value, null included, shows it.
		 */
		public void setReaded(String readed) {
			if (btn_new != null) {
				if ("true".equals(readed)) {
					btn_new.setVisibility(View.INVISIBLE);
				} else {
					btn_new.setVisibility(View.VISIBLE);
				}
			}
		}

		public void setFlag() {
		}

		/**
		 * Both text views get the span built at txt_behaviour's text size, then web and topic
		 * links. An empty title yields a null span, and txt_behaviour2 must be set whenever
		 * txt_behaviour is.
		 */
		public void setBehaviourTitle(String title) {
			behaviourTitle = title;
			if (txt_behaviour != null) {
				txt_behaviour.setText(showComplexPic(title,
						txt_behaviour.getTextSize()));
				txt_behaviour2.setText(showComplexPic(title,
						txt_behaviour.getTextSize()));
				refreshLink(txt_behaviour);
				refreshLink(txt_behaviour2);
			}
		}

		public void setBehaviourUrl(String url) {
			behaviourUrl = url;
		}

		/**
		 * Call after id, loginName and nickName are set, because it copies them. userType is
		 * assigned nowhere in this class, so that entry is null.
		 */
		public void initVO() {
			vo = new HashMap<String, Object>();
			vo.put("userId", id);
			vo.put("loginName", loginName);
			vo.put("nickName", nickName);
			vo.put("userType", userType);
		}
	}

	/**
	 * Arguments for intentCount: user-feed opens versus direct detail opens.
	 */
	public static int INTENT_INDEX_USER = 0;
	public static int INTENT_INDEX_BEHAVIOUR = 1;

	public void setIsHost(Boolean isHost) {
		m_isHost = isHost;
	}

	public Boolean getIsHost() {
		return m_isHost;
	}

	/**
	 * avatarAble and behaviourAble start as true and are replaced by initData or setControlAccess.
	 */
	private Boolean m_isHost = false;
	private Boolean avatarAble = true;
	private Boolean behaviourAble = true;

	protected LayoutInflater m_listContainer; // 视图容器 
	private AlertDialog.Builder m_alertDialog; // 提示框 
	private Activity m_context;
	private BaseFragment m_parent;
	/**
	 * Receives read-state changes keyed by userId; it may be unset, and every call site checks it
	 * for null first.
	 */
	private MyAttentionProcessor m_processor;
	/**
	 * Held by reference from setItemList and changed in place by the click listeners and clear().
	 */
	protected List<Map<String, Object>> m_listItems;

	/**
	 * Both constructors build the static tables and read the access flags; the list can also be
	 * supplied later through setItemList.
	 */
	public AttentionMyAttentionNewAdapter(Activity context) {
		getTypePicMap();
		getTypeStringMap();
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);
		initData();
	}

	public AttentionMyAttentionNewAdapter(Activity context,
			List<Map<String, Object>> listItems) {
		getTypePicMap();
		getTypeStringMap();
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);
		initData();
		setItemList(listItems);
	}

	public void setParent(BaseFragment fragment) {
		this.m_parent = fragment;
	}

	public void setProcessor(MyAttentionProcessor processor) {
		m_processor = processor;
	}

	/**
	 * Missing preference keys default to true. This runs only at construction, so later changes
	 * reach the adapter only through setControlAccess.
	 */
	private void initData() {
		avatarAble = SharedPreferencesUtil.readBoolean(
				"attentionControlAccess_avatar", true);
		behaviourAble = SharedPreferencesUtil.readBoolean(
				"attentionControlAccess_behaviour", true);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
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

	public void setItemList(List<Map<String, Object>> data) {
		m_listItems = data;
	}

	public List<Map<String, Object>> getItemList() {
		return m_listItems;
	}

	/**
	 * Inflates and caches widgets only when there is no convertView to reuse. Every call rebinds
	 * all fields and replaces all listeners, because a recycled row may have shown another
	 * position. The listeners capture position and the holder, so they act on the item bound by
	 * this call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView view;
		if (convertView == null) {
			view = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.attention_my_attention_item_new3, null);
			// 初始化一些控件
			view.txt_id = (TextView) convertView
					.findViewById(R.id.txt_userName);
			view.pic_avatar = (UserImageView) convertView
					.findViewById(R.id.userAvatar);
			// Applied again on every bind below, so a change made through setControlAccess also
			// reaches recycled rows.
			view.pic_avatar.clickable(avatarAble);
			view.pic_arrow = (ImageView) convertView
					.findViewById(R.id.image_arrow);
			view.pic_arrow2 = (ImageView) convertView
					.findViewById(R.id.image_arrow2);
			view.pic_behaviour2 = (ImageView) convertView
					.findViewById(R.id.pic_behaviour2);
			view.txt_behaviour = (TextView) convertView
					.findViewById(R.id.txt_behaviour);
			view.btn_new = (ImageView) convertView.findViewById(R.id.btn_new);
			view.area_user = convertView.findViewById(R.id.area_user);
			view.area_top = convertView.findViewById(R.id.area_top);
			view.layout_content = (RelativeLayout) convertView
					.findViewById(R.id.layout_content);
			view.layout_behaviour = (RelativeLayout) convertView
					.findViewById(R.id.layout_behaviour);
			view.txt_behaviour2 = (TextView) convertView
					.findViewById(R.id.txt_behaviour2);
			view.txt_behaviour2_from = (TextView) convertView
					.findViewById(R.id.txt_behaviour2_from);
			view.btn_homepage = (Button) convertView
					.findViewById(R.id.btn_homepage);
			view.layout_name = (RelativeLayout) convertView
					.findViewById(R.id.layout_name);
			view.layout_btn = (RelativeLayout) convertView
					.findViewById(R.id.layout_btn);
			convertView.setTag(view);
		} else {
			view = (ListItemView) convertView.getTag();
		}
		// Each item must hold a Boolean under isShow, since setShow unboxes it.
		view.setShow((Boolean) m_listItems.get(position).get("isShow"));
		view.pic_avatar.clickable(avatarAble);
		// String.valueOf turns a missing userId into the text null instead of failing; contentId,
		// url and weixinUrl below behave the same way.
		view.id = String.valueOf(m_listItems.get(position).get("userId"));
		view.nickName = (String) m_listItems.get(position).get("nickName");
		view.txt_id.setText(view.nickName);
		// The holder's loginName comes from the item's userName key.
		view.loginName = (String) m_listItems.get(position).get("userName");
		view.setFlag();

		view.behaviourId = String
				.valueOf(m_listItems.get(position).get("contentId"));
		view.behaviourType = (String) m_listItems.get(position).get(
				"messageType");

		view.setBehaviourUrl(String.valueOf(m_listItems.get(position).get(
				"url")));
		view.behaviourWeixinUrl = String.valueOf(m_listItems.get(position).get(
				"weixinUrl"));
		// Must follow the user fields above, because initVO copies them.
		view.initVO();

		String imageUrl = (String) m_listItems.get(position).get(
				"avatar100");
		view.pic_avatar.displayImage(imageUrl);

		imageUrl = (String) m_listItems.get(position).get("imageUrl");
		displayImage(imageUrl, view.pic_behaviour2);
		// The URL is stored as the tag so the click listener below opens the picture bound now,
		// not one captured at an earlier position.
		view.pic_behaviour2.setTag(imageUrl);
		// Shown only for a non-empty imageUrl.
		view.pic_behaviour2.setVisibility(imageUrl != null
				&& !imageUrl.equals("") ? View.VISIBLE : View.GONE);
		view.setBehaviourTitle((String) m_listItems.get(position).get("title"));
		view.txt_behaviour2_from.setText("来自" + typeStringMap.get(view.behaviourType) + "\n" + "发布于"
				+ m_listItems.get(position).get("createTime"));
		// Example: an absent readed key leaves isNew as the empty string, so the marker shows;
		// false also shows it; true hides it.
		String isNew = "";
		if (m_listItems.get(position).keySet().contains("readed")) {
			isNew = (String) m_listItems.get(position).get("readed");
		}
		view.btn_new.setVisibility(isNew.isEmpty() || "false".equals(isNew) ? View.VISIBLE
				: View.INVISIBLE);
		view.pic_behaviour2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				Intent showPic = new Intent(m_context,
						PictureDetailsActivity.class);
				String picUrl = String.valueOf(clicked.getTag());
				showPic.putExtra("picUrl", picUrl);
				m_context.startActivity(showPic);
			}
		});

		// Writes false into the item before updating the views, so the collapsed state persists
		// after the row is recycled.
		OnClickListener collapse_callback = new OnClickListener() {
			@Override
			public void onClick(View clicked) {
				m_listItems.get(position).put("isShow", false);
				view.setShow(false);
			}
		};
		view.layout_name.setOnClickListener(collapse_callback);
		view.pic_arrow2.setOnClickListener(collapse_callback);

		// Expanding also marks the item read: the holder updates at once, and the processor
		// receives readed=true keyed by userId through two calls in sequence.
		OnClickListener expand_callback = new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_listItems.get(position).put("isShow", true);
				view.setShow(true);
				view.setReaded("true");
				if (m_processor != null) {
					HashMap<String, Object> changes = new HashMap<String, Object>();
					changes.put("readed", "true");
					m_processor.changeSimgleData(
							String.valueOf(view.vo.get("userId")),
							changes);
					changeSimpleData(
							String.valueOf(view.vo.get("userId")),
							changes);
				}
			}
		};

		view.area_top.setOnClickListener(expand_callback);
		view.area_user.setTag(view.vo);

		// messageType must be a decimal string: Integer.valueOf throws NumberFormatException on
		// null or other text before any of the listeners below are attached.
		final int messageType = Integer.valueOf(view.behaviourType);
		final Bundle bundle;
		// When behaviourAble is false, every content tap opens the user's feed and counts as a
		// user open. Otherwise messageType picks the screen: 170, 20, 21, 290 and 60 open
		// LinkTextActivity with different extras, 30 and 31 open picture screens and 40 plays a
		// video. Any other type opens nothing but is still counted as a detail open. behaviourAble
		// is read at tap time.
		OnClickListener intent_callback = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (behaviourAble == false) {
					view.setReaded("true");
					intentToFollowNewPersonal(view.vo);
					intentCount(INTENT_INDEX_USER);
				} else {
					// Only type 170 reports the read state from here. view.id holds the
					// userId, not the content id.
					if (messageType == 170) {
						view.setReaded("true");
						if (m_processor != null) {
							HashMap<String, Object> changes = new HashMap<String, Object>();
							changes.put("readed", "true");
							m_processor
									.changeSimgleData(view.id, changes);
						}
						Intent showText = new Intent(m_context,
								LinkTextActivity.class);
						showText.putExtra("url", view.behaviourUrl);
						showText.putExtra("isFrom", 170);
						m_context.startActivity(showText);
					} else if (messageType == 20 || messageType == 21 // 博客/思客
							|| messageType == 290) { // 媒体
						Intent intent = new Intent(m_context,
								LinkTextActivity.class);
						intent.putExtra("isFrom", messageType);
						intent.putExtra("newsId", view.behaviourId);
						intent.putExtra("title", view.behaviourTitle);
						intent.putExtra("url", view.behaviourUrl);
						intent.putExtra("weixinUrl", view.behaviourWeixinUrl);
						m_context.startActivity(intent);
					} else if (messageType == 30) { // 相册
						Intent intent = new Intent(m_context,
								PictureDetailsActivity.class);
						intent.putExtra("picUrl", view.behaviourUrl);
						m_context.startActivity(intent);
					} else if (messageType == 31) { // 相册
						Intent intent = new Intent(m_context,
								PictureActivity.class);
						intent.putExtra("title", view.behaviourTitle);
						intent.putExtra("picturesurl", view.behaviourUrl);
						intent.putExtra("fileUuid", view.behaviourId);
						intent.putExtra("messageType", "" + view.behaviourType);
						intent.putExtra("fromtag", true);
						intent.putExtra("weixinUrl", view.behaviourWeixinUrl);
						m_context.startActivity(intent);
					} else if (messageType == 40) { // 视频
						PlayMedia.getInstance().playMediaVideo(m_context,
								false, view.behaviourUrl,
								view.behaviourTitle);
					} else if (messageType == 60
							&& !view.behaviourUrl.isEmpty()) {// 微博
						Intent showText = new Intent(m_context,
								LinkTextActivity.class);
						showText.putExtra("url", view.behaviourUrl);
						showText.putExtra("isFrom", 60);
						showText.putExtra("newsId", view.behaviourId);
						m_context.startActivity(showText);
					}
					intentCount(INTENT_INDEX_BEHAVIOUR);
				}
			}
		};
		view.txt_behaviour2.setOnClickListener(intent_callback);
		view.txt_behaviour2_from.setOnClickListener(intent_callback);
		view.layout_behaviour.setOnClickListener(intent_callback);

		// One bundle, marked as follower and carrying a FollowInfo built from vo, goes to the
		// avatar and to the homepage intent, so both receive the same user data.
		bundle = new Bundle();
		bundle.putBoolean("follower", true);
		FollowInfo followInfo = new FollowInfo(view.vo);
		bundle.putSerializable("followInfo", followInfo);
		view.pic_avatar.setData(bundle);

		view.btn_homepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_context, PortalActivity.class);
				intent.putExtras(bundle);
				m_context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Builds a standalone row from a separate layout, outside the adapter's list, with a fresh
	 * holder tagged on the view that callers configure through setHelperData. Its avatar is fixed
	 * and not clickable, and its new marker is hidden.
	 */
	public View getHelperView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		final ListItemView view = new ListItemView();
		// 获取list_item布局文件的视图
		View helperView = LayoutInflater.from(m_context).inflate(
				R.layout.attention_my_attention_item_new2, null);
		helperView.setLayoutParams(lp);
		// 初始化一些控件
		view.txt_id = (TextView) helperView.findViewById(R.id.txt_userName);
		view.pic_avatar = (UserImageView) helperView
				.findViewById(R.id.userAvatar);
		view.pic_avatar.setClickable(false);
		view.txt_behaviour = (TextView) helperView
				.findViewById(R.id.txt_behaviour);
		view.btn_new = (ImageView) helperView.findViewById(R.id.btn_new);
		view.area_user = helperView.findViewById(R.id.layout_area);
		helperView.setTag(view);

		view.pic_avatar.setImageResource(R.drawable.helper_avatar);
		view.btn_new.setVisibility(View.INVISIBLE);

		// Launches through m_parent, so setParent must be called before the row is tapped; case 0
		// starts login for a result with request code 0.
		view.area_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (view.intentType) {
				case 0:
					Intent intent = new Intent(m_context,
							LoginActivityNew2.class);
					m_parent.startActivityForResult(intent, 0);
					break;
				case 1:
					Intent intent2 = new Intent(m_context,
							MoreFollowActivity.class);
					m_parent.startActivity(intent2);
					break;
				default:

					break;
				}
			}
		});
		return helperView;
	}

	/**
	 * Returns early unless vo has both userId and nickName. If a processor is set it marks the
	 * user read, then it opens the user's feed. overridePendingTransition comes right after
	 * startActivity so the slide animation applies to that launch.
	 */
	protected void intentToFollowNewPersonal(Map<String, Object> vo) {
		if (!vo.containsKey("userId") || !vo.containsKey("nickName")) {
			return;
		}
		if (m_processor != null) {
			HashMap<String, Object> changes = new HashMap<String, Object>();
			changes.put("readed", "true");
			m_processor.changeSimgleData(String.valueOf(vo.get("userId")),
					changes);
			changeSimpleData(String.valueOf(vo.get("userId")),
					changes);
		}
		Intent intent = new Intent();
		intent.setClass(m_context, FollowNewPersonalActivity.class);
		intent.putExtra("userId", String.valueOf(vo.get("userId")));
		intent.putExtra("nickName", String.valueOf(vo.get("nickName")));
		m_context.startActivity(intent);
		m_context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	/**
	 * Empties the caller's list in place instead of dropping the reference; callers refresh the
	 * list view themselves.
	 */
	public void clear() {
		if (m_listItems != null) {
			m_listItems.clear();
		}
	}

	/**
	 * A non-empty URL loads through Picasso with a placeholder and error image, scaled to fit. A
	 * null or empty URL first cancels any pending load on this view, so a late result for a
	 * recycled row's old URL cannot replace the default image.
	 */
	private void displayImage(String imgUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imgUrl)) {
			Picasso.with(m_context).load(imgUrl)
					.placeholder(R.drawable.big_news_default_img)
					.error(R.drawable.big_news_default_img).fit().centerInside()
					.into(imageView);
		} else {
			Picasso.with(m_context).cancelRequest(imageView);
			imageView.setImageResource(R.drawable.news_default_img);
		}
	}

	/**
	 * Same flow for a drawable id, with 0 meaning no image.
	 */
	private void displayImage(int imgId, ImageView imageView) {
		if (imgId != 0) {
			Picasso.with(m_context).load(imgId)
					.placeholder(R.drawable.big_news_default_img)
					.error(R.drawable.big_news_default_img).fit().centerInside()
					.into(imageView);
		} else {
			Picasso.with(m_context).cancelRequest(imageView);
			imageView.setImageResource(R.drawable.news_default_img);
		}
	}

	/**
	 * Returns null for null or empty content, otherwise the span that StringUtil builds at the
	 * given text size.
	 */
	private SpannableString showComplexPic(String content, float textSize) {
		SpannableString ret = null;
		if (TextUtils.isEmpty(content)) {
			return ret;
		}
		ret = StringUtil.getComplexPicStr2(m_context, content, textSize);
		return ret;
	}

	/**
	 * Adds web URL links first, then topic links using the intent_topic scheme with a uid query
	 * key.
	 */
	private void refreshLink(TextView txt) {
		Pattern pattern = Pattern.compile("#([^#]+?)#");
		String scheme = String.format("%s/?%s=", "devdiv://intent_topic", "uid");
		String scheme_at = String
				.format("%s/?%s=", "devdiv://intent_at", "uid");
		StringUtil.addLinkifyWebURL(txt);
		StringUtil.addLinkifyTopic(txt, scheme, null);
	}

	/**
	 * Has no null check of its own; every caller runs it only after confirming that m_processor is
	 * set.
	 */
	private void changeSimpleData(String id, HashMap<String, Object> changes) {
		m_processor.changeSimgleData(id, changes);
	}

	/**
	 * INTENT_INDEX_USER (0) increments the user counter and INTENT_INDEX_BEHAVIOUR (1) the
	 * behaviour counter; any other value returns without writing. Example: a stored 4 is read,
	 * incremented and saved as 5.
	 */
	private void intentCount(int type) {
		String key = "attentionNewIntentCount_";
		switch (type) {
		case 0:
			key += "user";
			break;
		case 1:
			key += "behaviour";
			break;

		default:
			return;
		}
		int count = SharedPreferencesUtil.readInt(key, 0);
		++count;
		SharedPreferencesUtil.saveInt(key, count);
	}

	/**
	 * Reports both counters on two lines, reading 0 for a counter never written.
	 */
	public String getCountOutput() {
		String output = "";
		output += "您打开个人动态列表的次数为"
				+ SharedPreferencesUtil.readInt(
						"attentionNewIntentCount_user", 0);
		output += "\n直接打开详情页的次数为"
				+ SharedPreferencesUtil.readInt(
						"attentionNewIntentCount_behaviour", 0);
		return output;
	}

	/**
	 * Changes the flags for this adapter only and does not write them to preferences; avatarAble
	 * reaches rows on their next bind, behaviourAble on the next tap.
	 */
	public void setControlAccess(Boolean avatarFlag, Boolean behaviourFlag) {
		avatarAble = avatarFlag;
		behaviourAble = behaviourFlag;
	}
}

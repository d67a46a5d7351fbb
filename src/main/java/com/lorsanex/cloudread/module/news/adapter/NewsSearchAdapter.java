/*
 * Adapts a list of search results into rows that show each news title, with every match of the
 * search keywords colored red, and its time. Tapping a row opens a screen chosen by the item's
 * type id. getView reads mKeyWords.length for any non-empty title, so setKeyWords has to run
 * before rows are drawn. The adapter stores the list reference it is given, so clearData empties
 * that same object.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.PlayMedia;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsSearchAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<NewsInfo> list;
	/**
	 * Search terms from setKeyWords. Empty entries are kept here and skipped in getView.
	 */
	private String[] mKeyWords;

	public NewsSearchAdapter(Context context, List<NewsInfo> list) {
		this.mContext = context;
		this.list = list;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
	}

	public List<NewsInfo> getList() {
		return list;
	}

	public void setList(List<NewsInfo> list) {
		this.list = list;
	}

	/**
	 * Splits on each single space, so "a  b" gives ["a", "", "b"] and getView ignores the empty
	 * middle entry. A null argument throws NullPointerException.
	 */
	public void setKeyWords(String keyWords) {
		this.mKeyWords = keyWords.split(" ");
	}

	/**
	 * Clears the shared list object in place. The adapter is not notified here.
	 */
	public void clearData() {
		list.clear();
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
		ViewHolder holder = null;
		// Caches the two TextViews in a holder on the row's tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_search_news,
					null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textview_search_news_title);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.textview_search_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NewsInfo info = list.get(position);
		String title = info.getTitle();
		boolean isContains = false;
		// Null or empty titles skip highlighting and are set as they are.
		if (!TextUtils.isEmpty(title)) {
			final SpannableString spannableTitle = new SpannableString(info.getTitle());
			// Each keyword is searched on its own, so overlapping keywords each add a span. For
			// example, "new" and "news" on the title "news" color 0–3 and 0–4.
			for (int i = 0; i < mKeyWords.length; i++) {
				if (mKeyWords[i].length() == 0) {
					continue;
				}
				// keywords are matched literally, not as regular expressions
				Pattern p = Pattern.compile(Pattern.quote(mKeyWords[i]));
				Matcher m = p.matcher(spannableTitle);
				// find resumes after the previous match's end, so matches never overlap for one
				// keyword: "aa" in "aaa" matches once, at 0–2.
				while (m.find()) {
					isContains = true;
					int start = m.start();
					int end = m.end();
					spannableTitle.setSpan(new ForegroundColorSpan(Color.RED), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// The plain string is used when nothing matched, so no span object is attached.
			if (isContains) {
				holder.tvTitle.setText(spannableTitle);
			} else {
				holder.tvTitle.setText(info.getTitle());
			}
		} else {
			holder.tvTitle.setText(info.getTitle());
		}

		holder.tvTime.setText(info.getTime());

		// Reassigned on every bind, so a recycled row opens the item now at this position,
		// captured through the final info.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info != null) {
					String typeId = info.getTypeId();
					// Dispatches on the type id. Any id not matched by these branches makes the
					// tap do nothing.
					if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
						Intent intent = new Intent();
						intent.setClass(mContext, NewsContentActivity.class);
						intent.putExtra("newsInfo", info);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
						Intent intent = new Intent();
						intent.setClass(mContext, PictureActivity.class);
						intent.putExtra("from", true);
						intent.putExtra("title", info.getTitle());
						intent.putExtra("commentFlag", info.getCommentFlag());
						intent.putExtra("comment", info.getCommAmount());
						intent.putExtra("fileUuid", info.getFileUuid());
						intent.putExtra("newsId",
								String.valueOf(info.getNewsId()));
						intent.putExtra("messageType", String.valueOf(230));
						intent.putExtra("weixinUrl", info.getWeixinUrl());
						intent.putExtra("fromtag", true);
						intent.putExtra(
								"picturesurl",
								info.getUrl().indexOf("http:") != -1
										|| info.getUrl().indexOf("https:") != -1 ? info
										.getUrl() : "http://media.example/portal"
										+ info.getUrl());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
						// Video items start playback through PlayMedia directly rather than
						// through an intent, so no transition animation is applied.
						VideoNewsInfo data = VideoNewsInfo.getVideoNewsInfo(info);
						PlayMedia.getInstance().playMediaVideo(mContext, false,
								data.getMp4Path(), data.getTitle());
					} else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
						Intent intent = new Intent();
						intent.setClass(mContext, TopicListActivity.class);
						intent.putExtra("topicid", info.getTopicId());
						intent.putExtra("from", true);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					} else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
							|| FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)) {
						Intent intent = new Intent(mContext, LinkTextActivity.class);
						// Passes the numeric form of the type id. The value stays 0 if typeId does
						// not parse as an integer.
						int isFrom = 0;
						try {
							isFrom = Integer.valueOf(typeId);
						} catch (Exception e) {
						}
						intent.putExtra("isFrom", isFrom);
						intent.putExtra("title", info.getTitle());
						intent.putExtra("url", info.getShareUrl());
						intent.putExtra("newsId", String.valueOf(info
								.getNewsId()));
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
	}

}

/*
 * Shows the saved reading history as a list: each ReadNewsInfo row shows its title, full time and
 * a type label looked up from a typeId-to-name map, and most types also show a coloured type bar.
 * Tapping a row opens the screen that matches its typeId and passes the row's fields as intent
 * extras. Long-pressing asks whether to delete the entry; on confirm it is removed from the
 * app-wide read-id set, the reading-history database and the backing list. The list is kept by
 * reference, so setList or changes made elsewhere show after the next notifyDataSetChanged.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.db.ReadNewsInfoHelper;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.VideoContentActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.ReadNewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class ReadNewsAdapter extends BaseAdapter {
	/**
	 * TYPE_ID and TYPE_NAME are paired by index in the constructor, so both arrays must keep the
	 * same order and length (nine each). A longer TYPE_ID would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TYPE_ID = { FirstNewsFragment.NEWS_TPYE_PIC,
		FirstNewsFragment.NEWS_TYPE_NEWS, FirstNewsFragment.NEWS_TYPE_VIDEO,
		FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL, FirstNewsFragment.NEWS_TYPE_SUBJECT,
		FirstNewsFragment.NEWS_TYPE_WEBURL, FirstNewsFragment.TYPE_SPACE_TIME,
		FirstNewsFragment.TYPE_AD, FirstNewsFragment.TYPE_LIVING };
	private static final String[] TYPE_NAME = { "图集", "新闻", "视频", "组稿", "专题", "集成", "时空",
		"推广", "直播" };
	/**
	 * Built once per adapter from the two arrays. An unlisted typeId maps to null, which the label
	 * then shows as empty text.
	 */
	private HashMap<String, String> mTypeList = new HashMap<String, String>();
	
    private List<ReadNewsInfo> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    
    public ReadNewsAdapter(Context context, List<ReadNewsInfo> readNewsList){
        super();
        mContext = context;
        mList = readNewsList;
        mInflater = LayoutInflater.from(mContext);
        for(int i = 0; i < TYPE_ID.length; i++){
			mTypeList.put(TYPE_ID[i], TYPE_NAME[i]);
		}
    }
    
    public List<ReadNewsInfo> getList() {
        return mList;
    }

    public void setList(List<ReadNewsInfo> list) {
        this.mList = list;
    }

    @Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ReadNewsInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a fresh row; a recycled convertView
		// already carries its ViewHolder in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.read_news_list_item, null);
			holder.tvCollectTitle = (TextView)convertView.findViewById(R.id.read_news_title);
			holder.tvNewsTime = (TextView)convertView.findViewById(R.id.read_news_time);
			holder.newsType = (TextView)convertView.findViewById(R.id.news_type);
			holder.newsTopType = (RelativeLayout)convertView.findViewById(R.id.news_type_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        final ReadNewsInfo readnewsInfo = mList.get(position);
		if(readnewsInfo != null){
			String typeId = readnewsInfo.getTypeId();
			// News and topic-weburl rows hide the bar, so the colour set for them is never seen;
			// every other listed type shows the bar with its own colour or drawable. An unlisted
			// typeId matches no branch, so the bar keeps whatever background and visibility a
			// recycled row last had.
			if(FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId) || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)){
				holder.newsTopType.setBackgroundColor(Color.parseColor("#84afe4"));
				holder.newsTopType.setVisibility(View.GONE);
			}else if(FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)){
				holder.newsTopType.setBackgroundColor(Color.parseColor("#89ca7b"));
				holder.newsTopType.setVisibility(View.VISIBLE);
			}else if(FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)){
				holder.newsTopType.setBackgroundColor(Color.parseColor("#f9ca76"));
				holder.newsTopType.setVisibility(View.VISIBLE);
			}else if(FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)){
				holder.newsTopType.setBackgroundColor(Color.parseColor("#df909c"));
				holder.newsTopType.setVisibility(View.VISIBLE);
			}else if(FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)){
				holder.newsTopType.setBackgroundColor(Color.parseColor("#ff9c00"));
				holder.newsTopType.setVisibility(View.VISIBLE);
			}else if(FirstNewsFragment.TYPE_SPACE_TIME.equals(typeId)){
				holder.newsTopType.setBackgroundResource(R.drawable.back_color_violet);
				holder.newsTopType.setVisibility(View.VISIBLE);
			}else if(FirstNewsFragment.TYPE_AD.equals(typeId)){
				holder.newsTopType.setBackgroundResource(R.drawable.back_color_grean);
				holder.newsTopType.setVisibility(View.VISIBLE);
			}else if(FirstNewsFragment.TYPE_LIVING.equals(typeId)){
				holder.newsTopType.setBackgroundResource(R.drawable.back_color_yellow);
				holder.newsTopType.setVisibility(View.VISIBLE);
			}
			holder.newsType.setText(mTypeList.get(typeId));
			holder.newsType.setVisibility(View.VISIBLE);
			holder.tvCollectTitle.setText(readnewsInfo.getTitle());
			holder.tvNewsTime.setText(readnewsInfo.getFullFormatTime());
			
			// The listeners are set again on every bind so they capture this row's readnewsInfo
			// and position rather than those of the row the view was recycled from.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String typeId = readnewsInfo.getTypeId();
					// Each branch casts mContext to Activity for the slide transition, so the
					// adapter must be built with an Activity context. Space-time, ad and living
					// rows match no branch, and tapping them does nothing.
					if(FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)){//新闻详情
						Intent intent = new Intent();
						intent.setClass(mContext, NewsContentActivity.class);
						intent.putExtra("newsInfo", readnewsInfo);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}else if(FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)){//图集
						Intent intent = new Intent();
						intent.setClass(mContext, PictureActivity.class);
						intent.putExtra("from", true);
						intent.putExtra("title", readnewsInfo.getTitle());
						intent.putExtra("commentFlag", readnewsInfo.getCommentFlag());
						intent.putExtra("comment", readnewsInfo.getCommAmount());
						intent.putExtra("fileUuid", readnewsInfo.getFileUuid());
						intent.putExtra("messageType", String.valueOf(230));
						intent.putExtra("weixinUrl", readnewsInfo.getWeixinUrl());
						intent.putExtra("fromtag", true);
						String url = "";
						// A URL that contains "http:" or "https:" anywhere is passed on unchanged.
						// Any other value is treated as a path and appended to the fixed site
						// base, so "/a/1" becomes the base followed by "/a/1".
						if(readnewsInfo.getUrl().indexOf("http:") != -1 || readnewsInfo.getUrl().indexOf("https:") != -1){
							url = readnewsInfo.getUrl();
						}else{
							url = "http://reader.example/cloudnews" + readnewsInfo.getUrl();
						}
						intent.putExtra("picturesurl", url);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}else if(FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)){//视频
						Intent intent = new Intent();
						intent.setClass(mContext, VideoContentActivity.class);
						intent.putExtra("data", VideoNewsInfo.getVideoNewsInfo(readnewsInfo));
						intent.putExtra("messageType", typeId);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}else if(FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)){//专题
						Intent intent = new Intent();
						intent.setClass(mContext, TopicListActivity.class);
						intent.putExtra("topicid", readnewsInfo.getTopicId());
						intent.putExtra("from", true);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}else if(FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId) || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL.equals(typeId)){//集成 组稿专题
						Intent intent = new Intent(mContext, LinkTextActivity.class);
						intent.putExtra("isFrom", typeId);
						intent.putExtra("title", readnewsInfo.getTitle());
						intent.putExtra("url", readnewsInfo.getShareUrl());
						intent.putExtra("newsId", String.valueOf(readnewsInfo.getNewsId()));
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
			});
			
			// Returning true consumes the long press, so the ordinary click listener does not also
			// fire.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(readnewsInfo, position);
					return true;
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views of one row and is stored in the row's tag.
	 */
	class ViewHolder{
		TextView tvCollectTitle;
		TextView tvNewsTime;
		TextView newsType;
		RelativeLayout newsTopType;
	}

	
    /**
     * The message uses the title of the item passed in. The confirm action reads the row at
     * position again when it is pressed, so it deletes whatever row is at that index then. The
     * size check skips the delete if the list has shrunk to position or below.
     */
    protected void showDeleteDialog(final ReadNewsInfo readnewsInfo, final int position) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		String title = readnewsInfo.getTitle();
		dialog.setMessage("删除浏览记录 \"" + title + "\" ?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
                if (mList.size() > position) {
                    final NewsInfo info = mList.get(position);
                    // The id is removed in three places: the app-wide read-id set, then the
                    // database, keyed by the id's string form, then the list. notifyDataSetChanged
                    // redraws the list, so every later row moves up by one.
                    if (AppApplication.getReadNewsHashSet().contains(String.valueOf(info.getNewsId()))) {
                        AppApplication.getReadNewsHashSet().remove(String.valueOf(info.getNewsId()));
                    }
                    ReadNewsInfoHelper newsInfoHelper = new ReadNewsInfoHelper(mContext);
                    newsInfoHelper.open();
                    newsInfoHelper.delete(String.valueOf(info.getNewsId()));
                    newsInfoHelper.close();
                    mList.remove(position);
                    notifyDataSetChanged();
					// Shown only when this delete removed the last entry.
					if(mList.size() <= 0){
						ToastUtil.showToast("浏览记录已清空", Toast.LENGTH_LONG);
					}
                }

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}
}

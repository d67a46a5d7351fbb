/*
 * Adapts news items into rows that each show a large banner image, the title, a comment count and
 * comment, share and collect actions. Tapping a row opens NewsContentActivity with the item. init
 * computes the banner size once, from the screen width minus two margins at an 18:11 ratio. Every
 * bind applies that size to the row's image view and to the Picasso resize.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.collectTask.ExecuteCollectTask;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.NetStateConect;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.Tool;

import java.util.List;

public class PolicyAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    private Context mContext;
    private List<NewsInfo> list;
    /**
     * Banner size in pixels, computed once in init and reused for every row.
     */
    private int mWidth;
    private int mHeight;
    
    public PolicyAdapter(Context context, List<NewsInfo> list) {
        this.mContext = context;
        this.list = list;
        init();
    }
    
    private void init() {
    	mInflater = LayoutInflater.from(mContext);
    	final int screenWidth = DisplayUtil.getScreenWidth(mContext);
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.item_audio_visual_margin);
		mWidth = screenWidth - margin * 2;
		// Integer math: with a 1080 px screen and a 30 px margin, the width is 1020 and the height
		// is 1020*11/18 = 623.
		mHeight = mWidth * 11 / 18;
    }
    
    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public NewsInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cloudread_list_item_policy, parent, false);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.policy_item_summary);
            holder.tvComment = (TextView) convertView.findViewById(R.id.policy_item_comment);
            holder.tvShare = (TextView) convertView.findViewById(R.id.policy_item_share);
            holder.tvCollect = (TextView) convertView.findViewById(R.id.policy_item_collect);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.policy_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewsInfo newsInfo = list.get(position);
        // The cast requires the icon's parent to be a LinearLayout. The height is set on every
        // bind so that recycled rows keep the computed size.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.ivIcon.getLayoutParams();
		lp.height = mHeight;
		holder.ivIcon.setLayoutParams(lp);
        // For a null entry, text, image and action listeners keep whatever the recycled row last
        // had, and only the row click is reassigned.
        if (newsInfo != null) {
            String title = newsInfo.getTitle();
            String commentAmount = newsInfo.getCommAmount();
            
            holder.tvSummary.setText(StringUtil.ToDBC(title));
            // An empty count or "0" shows the generic comment label instead of a number.
            if (!TextUtils.isEmpty(commentAmount) && !"0".equals(commentAmount) ) {
				holder.tvComment.setText(commentAmount);
				
			} else {
				holder.tvComment.setText(R.string.option_comment_text);
			}
            
			String imgUrl = newsInfo.getTitleImg();
			if (Tool.showImg() && !TextUtils.isEmpty(imgUrl)) {
				
				Picasso.with(mContext)
				.load(imgUrl)
				.resize(mWidth, mHeight)
				.placeholder(R.drawable.big_news_default_img)
				.error(R.drawable.big_news_default_img)
				.into(holder.ivIcon);
				
			} else {
				// Cancelling first stops an earlier pending download from replacing the default
				// image on a recycled row.
				Picasso.with(mContext).cancelRequest(holder.ivIcon);
				holder.ivIcon.setImageResource(R.drawable.big_news_default_img);
			}
			
			holder.tvComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Comments open only with a network connection; otherwise a network error
					// toast is shown.
					if (NetStateConect.hasNetWorkConection(mContext)) {
						CommentUtil.showComment(mContext, String.valueOf(230), newsInfo.getFileUuid(), newsInfo.getCommentFlag());
					} else {
						ToastUtil.showToast(R.string.net_error);
					}
				}
			});
			
			holder.tvShare.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					// Share and collect both use getNewsId() as the item id.
					String newsId = String.valueOf(newsInfo.getNewsId());
					String title = mContext.getResources().getString(R.string.cloudread_app_name) +
	            			": " + newsInfo.getTitle();
					MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mContext);
					moreOptionsPop.show(false, String.valueOf(230), newsId ,"", title, newsInfo.getWeixinUrl(), 
							newsInfo.getSummary(), null);
				}
			});
			
			holder.tvCollect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new ExecuteCollectTask(mContext, String.valueOf(newsInfo.getNewsId()), ExecuteCollectTask.TYPE_NEWS);
				}
			});
        }
        
        // Set outside the null check, so a null entry opens NewsContentActivity with a null
        // "newsInfo" extra.
        convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, NewsContentActivity.class);
				intent.putExtra("newsInfo", newsInfo);
				mContext.startActivity(intent);
			}
		});
        return convertView;
    }
    
    public List<NewsInfo> getList() {
        return list;
    }

    public void setList(List<NewsInfo> list) {
        this.list = list;
    }

    /**
     * Clears the caller's list in place without notifying the adapter.
     */
    public void clearData() {
        list.clear();
    }

    class ViewHolder {
    	TextView tvSummary;
        TextView tvComment;
        TextView tvShare;
        TextView tvCollect;
        ImageView ivIcon;
    }

}

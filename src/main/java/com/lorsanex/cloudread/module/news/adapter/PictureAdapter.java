/*
 * Adapts picture news into rows with two alternating layouts: odd positions use a three-image row
 * and even positions a single large image. Each row shows the title and the comment count capped
 * at "9999+", and has comment, share and collect actions. A row tap opens PictureActivity with the
 * item's client URL appended to the portal base. Images go through displayImage, which loads the
 * default drawable instead when Tool.showImg() is false or the URL is empty.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.collectTask.ExecuteCollectTask;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.common.picture.PictureInfo;
import com.lorsanex.cloudread.module.news.parser.PictureNews;
import com.lorsanex.cloudread.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	private static final String TAG = "PictureAdapter";
	
	/**
	 * View type ids. TOP is returned for odd positions and inflates the three-image layout; MID is
	 * returned for even positions and inflates the single-image layout.
	 */
	private static final int TOP = 0;
	private static final int MID = 1;

	private ArrayList<PictureNews> list = new ArrayList<PictureNews>();

	private Context mContext;

	public PictureAdapter(Context context, ArrayList<PictureNews> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
	public int getItemViewType(int position) {
		// MID equals 1, so this tests for odd positions: 0 gives MID, 1 gives TOP, 2 gives MID.
		if (position % 2 == MID)
			return TOP;
		return MID;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two values getItemViewType returns. ListView then recycles each type
		// separately, and a convertView always has its type's layout and holder.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// In single-image rows image2 and image3 stay null, so only TOP rows may touch them.
			if (getItemViewType(position) == TOP) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_picture_mid, parent, false);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.textview_picture_comment_title);
				holder.tvComment = (TextView) convertView.findViewById(R.id.picture_item_comment);
				holder.tvShare = (TextView) convertView.findViewById(R.id.picture_item_share);
				holder.tvCollect = (TextView) convertView.findViewById(R.id.picture_item_collect);
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.imageview_picture_mid1);
				holder.image2 = (ImageView) convertView
						.findViewById(R.id.imageview_picture_mid2);
				holder.image3 = (ImageView) convertView
						.findViewById(R.id.imageview_picture_mid3);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_picture_top, parent, false);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.textview_picture_comment_title);
				holder.tvComment = (TextView) convertView.findViewById(R.id.picture_item_comment);
				holder.tvShare = (TextView) convertView.findViewById(R.id.picture_item_share);
				holder.tvCollect = (TextView) convertView.findViewById(R.id.picture_item_collect);
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.imageview_picture_top);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PictureNews newsInfo = list.get(position);
		final String title = newsInfo.getTitle();
		// Formatted once and reused for both the label and the intent extra, so PictureActivity
		// also receives "9999+" rather than the raw count.
		final String comment = formatCommentCount(newsInfo.getCommAmount());
		final String fileUuid = newsInfo.getFileUuid();
		final String commentFlag = newsInfo.getCommentFlag();
		final String clientUrl = newsInfo.getClientUrl();
		List<PictureInfo> pictures = newsInfo.getImgArray();

		if (getItemViewType(position) == TOP) {
			holder.tvTitle.setText(title);
			holder.tvComment.setText(comment);
			// All three images are reset first because a recycled row still shows its previous
			// item's pictures. Slots beyond pictures.size() are not loaded again.
			Picasso.with(mContext).cancelRequest(holder.image1);
			Picasso.with(mContext).cancelRequest(holder.image2);
			Picasso.with(mContext).cancelRequest(holder.image3);
			holder.image1.setImageResource(R.drawable.big_news_default_img);
			holder.image2.setImageResource(R.drawable.big_news_default_img);
			holder.image3.setImageResource(R.drawable.big_news_default_img);

			if (pictures != null && pictures.size() > 0) {

				// Only indexes 0 to 2 have an image slot. Any further pictures fall to the default
				// case and are ignored.
				for (int i = 0; i < pictures.size(); i++) {
					String url = pictures.get(i).getMiddle();
					switch (i) {
					case 0:
						displayImage(url, holder.image1);
						break;
					case 1:
						displayImage(url, holder.image2);
						break;
					case 2:
						displayImage(url, holder.image3);
						break;
					default:
						break;
					}
				}
			}
		} else {
			holder.tvTitle.setText(title);
			holder.tvComment.setText(comment);
			
			if (pictures != null && pictures.size() > 0) {
				String url = pictures.get(0).getMiddle();
				displayImage(url, holder.image1);
			} else {
				holder.image1.setImageResource(R.drawable.big_news_default_img);
			}
		}
		
		// Listeners are reassigned on every bind, so each one uses the values captured for this
		// position.
		holder.tvComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentUtil.showComment(mContext, String.valueOf(230), fileUuid, commentFlag);
			}
		});
		
		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				String newsId = String.valueOf(newsInfo.getId());
				// The share title is the app name, a colon and the news title, for example
				// "AppName: Title".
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
				// Collects by getId() under the news type.
				new ExecuteCollectTask(mContext, String.valueOf(newsInfo.getId()), ExecuteCollectTask.TYPE_NEWS);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(mContext, PictureActivity.class);
				// The prefix is always added here, so clientUrl has to be a path relative to the
				// portal base.
				intent.putExtra("picturesurl", "http://media.example/portal" + clientUrl);
				intent.putExtra("comment", comment);
				intent.putExtra("title", title);
				intent.putExtra("commentFlag", commentFlag);
				intent.putExtra("fileUuid", fileUuid);

				mContext.startActivity(intent);
			}
		});

		return convertView;

	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvComment;
		TextView tvShare;
		TextView tvCollect;
		ImageView image1;
		ImageView image2;
		ImageView image3;
	}
	
	private void displayImage(String url, ImageView iv) {
		
		// Both branches go through Picasso. Loading the default drawable this way replaces any
		// pending request on the same view, so a late download cannot overwrite it.
		if (Tool.showImg() && !TextUtils.isEmpty(url)) {
			Picasso.with(mContext)
			.load(url)
			.placeholder(R.drawable.big_news_default_img)
			.error(R.drawable.big_news_default_img)
			.into(iv);
			
		} else {
			Picasso.with(mContext)
			.load(R.drawable.big_news_default_img)
			.placeholder(R.drawable.big_news_default_img)
			.error(R.drawable.big_news_default_img)
			.into(iv);
		}
	}
	
	/**
	 * Amounts of 10000 or more become "9999+": "12345" gives "9999+", while "37" stays "37". Null
	 * or non-numeric input throws NumberFormatException, which is caught and printed, and the
	 * input is returned unchanged.
	 */
	private String formatCommentCount(String amount) {
        try {
			if (Integer.valueOf(amount) >= 10000) {
				amount = "9999+";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return amount;
	}

	public ArrayList<PictureNews> getItemList() {
		return list;
	}

	/**
	 * Replaces the list reference without notifying the adapter.
	 */
	public void setItemList(ArrayList<PictureNews> itemList) {
		this.list = itemList;
	}

}

/*
 * Binds a list of Debate items to an expandable list in which each item is one group with exactly
 * one child. getGroupView fills the header row with the author's avatar, display name, title and a
 * fold arrow that follows the expanded state. getChildView fills the body with the text, an
 * optional picture, a support/oppose bar with percentages, and buttons that open the debate detail
 * screen or a share popup. Both views find their item by group position in the shared list, and
 * both recycle rows through one ViewHolder class, each filling only the fields its own layout
 * holds.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.ArrayList;

public class SortDebateAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	/**
	 * Backing data: the index in this list is the group position, and setList swaps in a new list.
	 */
	private ArrayList<Debate> mList;

	private LayoutInflater mInflater;

	private final int[] mDefaultRes = { R.drawable.inter_default_1, R.drawable.inter_default_2,
			R.drawable.inter_default_3, R.drawable.inter_default_4, R.drawable.inter_default_5, };

	public SortDebateAdapter(Context context, ArrayList<Debate> debateList) {
		this.mContext = context;
		this.mList = debateList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * childPosition is ignored because every group has one child, so the body is built from the
	 * same list entry as its header.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once, then cached on the row with setTag
		// so that recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_inter_child_item, null);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.IvTitleImg = (ImageView) convertView.findViewById(R.id.iv_title_img);
			holder.layoutDebate = convertView.findViewById(R.id.layout_debate);
			holder.pbDebate = (ProgressBar) convertView.findViewById(R.id.pb_debate);
			holder.tvSupportPercent = (TextView) convertView.findViewById(R.id.tv_support_percent);
			holder.tvSupport = (TextView) convertView.findViewById(R.id.tv_support);
			holder.tvOpposePercent = (TextView) convertView.findViewById(R.id.tv_oppose_percent);
			holder.tvOppose = (TextView) convertView.findViewById(R.id.tv_oppose);
			holder.layoutVote = convertView.findViewById(R.id.layout_vote);
			holder.pbVote1 = (ProgressBar) convertView.findViewById(R.id.pb_vote_option1);
			holder.pbVote2 = (ProgressBar) convertView.findViewById(R.id.pb_vote_option2);
			holder.tvVote1 = (TextView) convertView.findViewById(R.id.tv_vote1);
			holder.tvVote2 = (TextView) convertView.findViewById(R.id.tv_vote2);
			holder.tvVoteMore = (ImageView) convertView.findViewById(R.id.tv_vote_more);
			holder.btEnter = (Button) convertView.findViewById(R.id.bt_enter);
			holder.btShare = (ImageButton) convertView.findViewById(R.id.bt_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Debate debate = mList.get(groupPosition);
		if (debate != null) {
			int i = groupPosition % 5;
			int defaultRes = mDefaultRes[i];
			holder.tvContent.setText(debate.getContent());
			String picUrl = debate.getPicUrl();
			String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
			// The picture loads only when the item has a URL and the "noPicPic" preference reads
			// "Pic", which is also the value used when nothing is stored.
			if (!TextUtils.isEmpty(picUrl) && "Pic".equals(noPicPic)) {
				holder.IvTitleImg.setVisibility(View.VISIBLE);
				// Picasso shows the placeholder while loading and scales the bitmap to fit inside
				// the img_max_width by img_max_height box without cropping.
				Picasso.with(mContext).load(picUrl).placeholder(R.drawable.news_default_img)
						.resizeDimen(R.dimen.img_max_width, R.dimen.img_max_height).centerInside()
						.into(holder.IvTitleImg);
			} else {
				// Clearing the drawable before hiding it keeps a recycled row from holding the
				// previous item's picture.
				holder.IvTitleImg.setImageResource(0);
				holder.IvTitleImg.setVisibility(View.GONE);
			}
			// Only the support/oppose block is shown in this adapter, and the vote block stays
			// hidden.
			holder.layoutVote.setVisibility(View.GONE);
			holder.layoutDebate.setVisibility(View.VISIBLE);

			String supportCountStr = debate.getPositiveCount();
			String opposeCountStr = debate.getNegativeCount();

			int supportCount = 0;
			int opposeCount = 0;
			// The counts arrive as strings, and if either fails to parse, both end at 0. A bad
			// support count throws before the oppose count is read. A bad oppose count sends
			// control to the catch, which resets the support count.
			try {
				supportCount = Integer.valueOf(supportCountStr);
				opposeCount = Integer.valueOf(opposeCountStr);
			} catch (Exception e) {
				supportCount = 0;
			}
			int totalCount = supportCount + opposeCount;
			// With no votes the bar sits at the midpoint (50 of 100) and both labels read 0%,
			// which avoids dividing by zero below.
			if (totalCount == 0) {
				holder.pbDebate.setMax(100);
				holder.pbDebate.setProgress(50);
				holder.tvSupportPercent.setText("0%");
				holder.tvOpposePercent.setText("0%");
			} else {
				// The bar's maximum is the vote total, so its fill is the support share; for
				// example, 3 support and 1 oppose give max 4, progress 3, and labels 75% and 25%.
				holder.pbDebate.setMax(totalCount);
				holder.pbDebate.setProgress(supportCount);
				holder.tvSupportPercent.setText(Math.round(supportCount * 100f / totalCount) + "%");
				holder.tvOpposePercent.setText(Math.round(opposeCount * 100f / totalCount) + "%");
			}
			holder.tvSupport.setText(debate.getPositive());
			holder.tvOppose.setText(debate.getNegative());

			// The listeners are set again on every bind, so a recycled row's buttons act on the
			// item now shown, which is captured in the final local.
			holder.btEnter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入辩论
					Intent intent = new Intent(mContext, DebateDetailActivity.class);
					// The whole Debate object goes in as the "debate" extra, which needs Debate to
					// be Serializable or Parcelable for this putExtra overload to compile.
					intent.putExtra("debate", debate);
					mContext.startActivity(intent);
				}
			});
			holder.btShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The share title wraps the debate title in a fixed invitation phrase. The
					// popup also gets the type code 270, the id as a string, the share URL and the
					// plain title.
					String title = "邀请你参加“" + debate.getTitle() + "”话题辩论";
					String id = String.valueOf(debate.getId());
					MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mContext);
					moreOptionsPop.show(false, String.valueOf(270), id, "", title, debate.getShareUrl(),
							debate.getTitle(), null);
				}
			});

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// No group or child objects are returned, and every id is 0; because hasStableIds returns
		// false, the list does not track rows by these ids.
		return null;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_inter_group_item, null);
			holder.ivHeadIcon = (UserImageView) convertView.findViewById(R.id.uiv_usericon);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tgFold = (ImageView) convertView.findViewById(R.id.iv_fold);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Debate debate = mList.get(groupPosition);
		if (debate != null) {
			// The avatar view receives a bundle flagged "debate" with the account name under
			// "userId" and the nickname under "userName", along with the image URL below.
			Bundle data = new Bundle();
			data.putBoolean("debate", true);
			data.putString("userId", debate.getUserName());
			data.putString("userName", debate.getUserNickName());
			holder.ivHeadIcon.setData(data);
			holder.ivHeadIcon.displayImage(debate.getUserImgUrl());
			holder.tvTitle.setText(debate.getTitle());
			// Falls back to the account name when the nickname is null or empty.
			if (TextUtils.isEmpty(debate.getUserNickName())) {
				holder.tvUsername.setText(debate.getUserName());
			} else {
				holder.tvUsername.setText(debate.getUserNickName());
			}

			// The arrow drawable is reset on every bind, so it matches the group's current
			// expanded state even on a recycled row.
			if (isExpanded)
				holder.tgFold.setImageResource(R.drawable.bt_fold_arrow);
			else
				holder.tgFold.setImageResource(R.drawable.bt_unfold_arrow);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * One holder class serves both layouts: a group row's holder has only the header fields set,
	 * and a child row's holder only the body fields, so a holder is read only with the layout it
	 * was created for.
	 */
	class ViewHolder {

		UserImageView ivHeadIcon;

		TextView tvUsername;

		TextView tvTitle;

		ImageView tgFold;

		TextView tvContent;

		ImageView IvTitleImg;

		View layoutDebate;

		ProgressBar pbDebate;

		TextView tvSupportPercent;

		TextView tvSupport;

		TextView tvOpposePercent;

		TextView tvOppose;

		View layoutVote;

		ProgressBar pbVote1;

		ProgressBar pbVote2;

		TextView tvVote1;

		TextView tvVote2;

		ImageView tvVoteMore;

		Button btEnter;

		ImageButton btShare;

	}

	/**
	 * Replaces only the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw with the new data.
	 */
	public void setList(ArrayList<Debate> list) {
		this.mList = list;
	}

}

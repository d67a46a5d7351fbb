/*
 * Binds a list of Vote objects to an ExpandableListView in which every vote is one group with
 * exactly one child. The group row shows the author's avatar, name, title and a fold arrow. The
 * child row shows the description, an optional picture, the first two options with progress bars,
 * and buttons that open VoteDetailActivity or a share popup. Both rows reuse recycled views
 * through the shared ViewHolder class, and both look their vote up in mList by group position.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.content.Intent;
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

/**
 * 互动列表投票适配器
 */
public class SortVoteAdapter extends BaseExpandableListAdapter {

	/**
	 * 默认图片
	 */
	private final int[] mDefaultRes = { R.drawable.inter_default_1,
			R.drawable.inter_default_2, R.drawable.inter_default_3,
			R.drawable.inter_default_4, R.drawable.inter_default_5 };
	/**
	 * Backing data, counted as one group per entry; it must not be null once the list asks for
	 * getGroupCount, while null entries are tolerated by the bind methods.
	 */
	private ArrayList<Vote> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public SortVoteAdapter(Context context, ArrayList<Vote> voteList) {
		mContext = context;
		mList = voteList;
		mInflater = LayoutInflater.from(context);

	}

	/**
	 * Swaps the reference only and notifies no observers, so the list redraws after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<Vote> list) {
		this.mList = list;
	}

	/**
	 * Holds view references for both row layouts: a group row fills only ivHeadIcon through
	 * tvTitle and a child row fills the rest, so a holder is valid only for the layout that
	 * created it.
	 */
	class ViewHolder {
		/** 用户头像 */
		UserImageView ivHeadIcon;

		/** 用户名 */
		TextView tvUsername;

		/** 展开折叠状态 */
		ImageView tgFold;

		/** 互动标题 */
		TextView tvTitle;

		/** 互动内容 */
		TextView tvContent;

		ImageView IvTitleImg;

		View layoutDebate;

		/************************** 讨论 *******************************/

		/** 讨论分数 */
		ProgressBar pbDebate;

		/** 支持百分比 */
		TextView tvSupportPercent;
		/** 支持文字 */
		TextView tvSupport;

		/** 反对百分比 */
		TextView tvOpposePercent;

		/** 反对文字 */
		TextView tvOppose;

		View layoutVote;
		/** 投票1选项 */
		ProgressBar pbVote1;
		ProgressBar pbVote2;
		TextView tvVote1;
		TextView tvVote2;

		/** 投票更多图标 */
		ImageView tvVoteMore;

		/** 参与互动 */
		Button btEnter;

		/** 快速分享按钮 */
		ImageButton btShare;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up views only for a fresh row; a recycled row already carries its
		// holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_inter_child_item,
					null);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.IvTitleImg = (ImageView) convertView
					.findViewById(R.id.iv_title_img);

			holder.layoutDebate = convertView.findViewById(R.id.layout_debate);
			/** 讨论分数 */
			holder.pbDebate = (ProgressBar) convertView
					.findViewById(R.id.pb_debate);

			/** 支持百分比 */
			holder.tvSupportPercent = (TextView) convertView
					.findViewById(R.id.tv_support_percent);

			/** 支持文字 */
			holder.tvSupport = (TextView) convertView
					.findViewById(R.id.tv_support);

			/** 反对百分比 */
			holder.tvOpposePercent = (TextView) convertView
					.findViewById(R.id.tv_oppose_percent);

			/** 反对文字 */
			holder.tvOppose = (TextView) convertView.findViewById(R.id.tv_oppose);

			holder.layoutVote = convertView.findViewById(R.id.layout_vote);
			/** 投票1选项 */
			holder.pbVote1 = (ProgressBar) convertView
					.findViewById(R.id.pb_vote_option1);
			/** 投票2选项 */
			holder.pbVote2 = (ProgressBar) convertView
					.findViewById(R.id.pb_vote_option2);

			holder.tvVote1 = (TextView) convertView.findViewById(R.id.tv_vote1);
			holder.tvVote2 = (TextView) convertView.findViewById(R.id.tv_vote2);
			holder.tvVoteMore = (ImageView)convertView.findViewById(R.id.tv_vote_more);

			/** 快速参与按钮 **/
			holder.btEnter = (Button) convertView.findViewById(R.id.bt_enter);

			/** 快速分享按钮 **/
			holder.btShare = (ImageButton) convertView
					.findViewById(R.id.bt_share);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry returns the row without rebinding any of its views.
		final Vote vote = mList.get(groupPosition);
		// 设置投票内容
		if (vote != null) {
			// Cycles the five default drawables by position, e.g. group 7 gives 7 % 5 = 2, which
			// is inter_default_3; the id is only passed on to the detail screen.
			int resId = mDefaultRes[groupPosition % 5];
			holder.tvContent.setText(vote.getContent());

			String picUrl = vote.getPicUrl();
			// The picture loads only when the URL is non-empty and this stored setting reads
			// "Pic"; any other stored value hides every picture.
			String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
			// 设置图标
			if (!TextUtils.isEmpty(picUrl) && "Pic".equals(noPicPic)) {
				holder.IvTitleImg.setVisibility(View.VISIBLE);
				Picasso
						.with(mContext)
						.load(picUrl)
						.placeholder(R.drawable.news_default_img)
						.resizeDimen(R.dimen.img_max_width,
								R.dimen.img_max_height).centerInside()
						.into(holder.IvTitleImg);
			} else {
				
				// Clear the image before hiding it, since a recycled row may still hold the
				// picture of another vote.
				holder.IvTitleImg.setImageResource(0);
				
				
				holder.IvTitleImg.setVisibility(View.GONE);
			}

			// This adapter never shows the debate block, so it is hidden on every bind.
			holder.layoutDebate.setVisibility(View.GONE);
			

			/******************* 投票 ********************/
			ArrayList<Vote.VoteOption> options = vote.getVoteOptions();
			// Only the first two options are shown; with fewer than two, the whole vote block is
			// hidden.
			if (options != null && options.size() >= 2) {
				
				holder.layoutVote.setVisibility(View.VISIBLE);
				holder.tvVote1.setText(options.get(0).getOptionContent());
				holder.tvVote2.setText(options.get(1).getOptionContent());

				// Counts arrive as strings, and any that is null or not a number stays 0; for
				// total "120" and counts "45" and "75", both bars get max 120 and progress 45 and
				// 75.
				int total = 0;
				int vote1 = 0;
				int vote2 = 0;
				try {
					total = Integer.parseInt(vote.getTotal());
				} catch (Exception e) {
				}
				try {
					vote1 = Integer.parseInt(options.get(0).getOptionCount());
				} catch (Exception e) {
				}
				try {
					vote2 = Integer.parseInt(options.get(1).getOptionCount());
				} catch (Exception e) {
				}
				holder.pbVote1.setMax(total);
				holder.pbVote2.setMax(total);
				holder.pbVote1.setProgress(vote1);
				holder.pbVote2.setProgress(vote2);

			} else {
				holder.layoutVote.setVisibility(View.GONE);
			}

			// Listeners are replaced on every bind so a recycled button acts on the vote now shown
			// rather than an earlier one.
			holder.btEnter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							VoteDetailActivity.class);
					// The detail screen receives the whole vote plus the default drawable chosen
					// above for this position.
					intent.putExtra("vote", vote);
					intent.putExtra("resId", resId);
					mContext.startActivity(intent);
				}
			});

			holder.btShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The invitation text is built from the title, and the same title, id and
					// share URL go to the popup.
					String titleAndContent = "邀请你参加“" + vote.getTitle() + "”投票";
					MoreOptionsPop moreOptionPop = new MoreOptionsPop(mContext);
					moreOptionPop.show(false, String.valueOf(300),
							vote.getId(), "", titleAndContent, vote.getShareUrl(),
							vote.getTitle(), null);

				}
			});

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each vote has exactly one child, its detail row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_inter_group_item,
					null);
			
			holder.ivHeadIcon = (UserImageView) convertView
					.findViewById(R.id.uiv_usericon);
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tgFold = (ImageView) convertView.findViewById(R.id.iv_fold);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Vote vote = mList.get(groupPosition);

		// 设置互动头内容
		if (vote != null) {
			holder.ivHeadIcon.displayImage(vote.getUserImgUrl());
			holder.tvTitle.setText(vote.getTitle());

			// Prefers the nickname; TextUtils.isEmpty also treats null as empty, so a missing
			// nickname falls back to the user name.
			if (TextUtils.isEmpty(vote.getUserNickName())) {
				holder.tvUsername.setText(vote.getUserName());
			} else {
				holder.tvUsername.setText(vote.getUserNickName());
			}
			// Expanded groups show bt_fold_arrow and collapsed ones bt_unfold_arrow, and the arrow
			// is set again on each rebind.
			if (isExpanded) {
				holder.tgFold.setImageResource(R.drawable.bt_fold_arrow);
			} else {
				holder.tgFold.setImageResource(R.drawable.bt_unfold_arrow);
			}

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

}

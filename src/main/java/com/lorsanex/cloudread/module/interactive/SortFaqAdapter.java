/*
 * Binds a list of Survey items to an expandable list in which each item is one group with exactly
 * one child. getGroupView fills the header with the author's avatar, display name, title and a
 * fold arrow. getChildView fills the body with a text card, an optional picture and two buttons,
 * one opening the item's share URL in LinkTextActivity and one opening a share popup. The debate
 * and vote blocks of the shared child layout are always hidden here. Both views find their item by
 * group position and recycle rows through one ViewHolder class.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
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
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.ArrayList;

public class SortFaqAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	private ArrayList<Survey> mList;

	private LayoutInflater mInflater;

	private final int[] mDefaultRes = { R.drawable.inter_default_1, R.drawable.inter_default_2,
			R.drawable.inter_default_3, R.drawable.inter_default_4, R.drawable.inter_default_5, };

	public SortFaqAdapter(Context context, ArrayList<Survey> surveyList) {
		this.mContext = context;
		this.mList = surveyList;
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
	 * childPosition is ignored because each group has a single child built from the same list
	 * entry.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Inflates the child layout once and caches its views on the row with setTag; the
		// card_view container is looked up as well so it can be hidden.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sort_inter_child_item, null);
			holder.cvContent = (CardView) convertView.findViewById(R.id.card_view);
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
		
		final Survey survey = mList.get(groupPosition);
		if (survey != null) {
			int i = groupPosition % 5;
			int defaultRes = mDefaultRes[i];
			// The text card is hidden when the content is null or empty, so an item with only a
			// picture shows no blank card.
			if(TextUtils.isEmpty(survey.getContent())){
				holder.cvContent.setVisibility(View.GONE);
			}else{
				holder.cvContent.setVisibility(View.VISIBLE);
			}
			holder.tvContent.setText(survey.getContent());
			String picUrl = survey.getPicUrl();
			String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
			// Loads the picture only when there is a URL and the "noPicPic" preference reads
			// "Pic", which is also its value when unset.
			if (!TextUtils.isEmpty(picUrl) && "Pic".equals(noPicPic)) {
				holder.IvTitleImg.setVisibility(View.VISIBLE);
				// A white color resource serves as the placeholder. fit() makes Picasso wait until
				// the ImageView is measured and then scale the bitmap to its size.
				Drawable placeholderDrawable = mContext.getResources().getDrawable(R.color.white);   
				Picasso.with(mContext).load(picUrl).placeholder(placeholderDrawable).fit().into(holder.IvTitleImg);
			} else {
				// Clearing the drawable before hiding it stops a recycled row from keeping the
				// previous item's picture.
				holder.IvTitleImg.setImageResource(0);
				holder.IvTitleImg.setVisibility(View.GONE);
			}
			// Both statistics blocks stay hidden, so the body shows only the card, the picture and
			// the buttons.
			holder.layoutDebate.setVisibility(View.GONE);
			holder.layoutVote.setVisibility(View.GONE);

			// Listeners are set again on each bind so they act on the survey now shown. Enter
			// opens LinkTextActivity at the share URL and passes the title, the id as "newsId" and
			// the code 350 under "isFrom".
			holder.btEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, LinkTextActivity.class);
					intent.putExtra("title", survey.getTitle());
					intent.putExtra("isFrom", 350);
					intent.putExtra("url", survey.getShareUrl());
					intent.putExtra("newsId", survey.getId());
					mContext.startActivity(intent);
				}
			});
			holder.btShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The share title wraps the item title in a fixed invitation phrase, and the
					// popup gets the same code 350 that the enter button uses.
					String title = "邀请你参加“" + survey.getTitle() + "”问答";
					MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mContext);
					moreOptionsPop.show(false, String.valueOf(350), survey.getId(), "", title, survey.getShareUrl(),
							survey.getTitle(), null);
				}
			});

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every survey has exactly one child row, its expandable body.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// No group or child objects are returned, and every id is 0; because hasStableIds returns
		// false, the list does not rely on these ids.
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

		Survey survey = mList.get(groupPosition);
		if (survey != null) {
			// The avatar is given only the image URL, with no user data bundle.
			holder.ivHeadIcon.displayImage(survey.getUserImgUrl());
			holder.tvTitle.setText(survey.getTitle());
			// Uses the account name when the nickname is null or empty.
			if (TextUtils.isEmpty(survey.getUserNickName())) {
				holder.tvUsername.setText(survey.getUserName());
			} else {
				holder.tvUsername.setText(survey.getUserNickName());
			}

			// The arrow drawable is set on every bind, so a recycled header matches its group's
			// current expanded state.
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
	 * Shared by the group and child layouts: each row's holder has only the fields of the layout
	 * it was inflated from.
	 */
	class ViewHolder {

		UserImageView ivHeadIcon;

		TextView tvUsername;

		TextView tvTitle;

		ImageView tgFold;

		CardView cvContent;
		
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
	 * Replaces only the list reference; the list redraws with the new data only after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<Survey> list) {
		this.mList = list;
	}
}

/*
 * Adapts a list of Survey entries for an expandable topic ranking, with one group per entry and
 * one child under each. The group row holds the author's avatar, title, display name and a fold
 * arrow. The child row holds the topic text inside a card that is hidden when the text is empty,
 * an optional picture, and enter and share buttons. Both view methods read mList at groupPosition,
 * and one ViewHolder class serves both layouts, each bind filling only the fields its layout has.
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

/**
 * 话题排行榜适配器
 * 
 */
public class SortTopicAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;

	/**
	 * Read by position in both view methods and by getGroupCount, so it must not be null once the
	 * list is attached.
	 */
	private ArrayList<Survey> mList;
	private Context mContext;

	// 话题缺省图列表
	private final int[] mDefaultRes = { R.drawable.inter_default_1,
			R.drawable.inter_default_2, R.drawable.inter_default_3,
			R.drawable.inter_default_4, R.drawable.inter_default_5 };

	/**
	 * Stores the given list reference without copying it and takes the inflater from the same
	 * context.
	 */
	public SortTopicAdapter(Context ctx, ArrayList<Survey> surveyList) {

		mContext = ctx;
		mList = surveyList;

		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Replaces the reference only; the list is not told to redraw here.
	 */
	public void setList(ArrayList<Survey> list) {
		mList = list;
	}

	/**
	 * No child object is exposed; getChildView takes its data straight from mList.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * cvContent and the content, picture, vote and button fields belong to the child layout, and
	 * the last four to the group layout; the other set stays null in a given holder.
	 */
	class ViewHolder {
		CardView cvContent;
		TextView tvContent; // 调查内容
		ImageView IvTitleImg; // 图片
		View layoutDebate;
		ProgressBar pbDebate; // 调查类型为辩论的
		TextView tvSupportPercent; // 支持的百分比
		TextView tvSupport;
		TextView tvOpposePercent;
		TextView tvOppose;
		View layoutVote; // 调查类型为投票
		ProgressBar pbVote1;
		ProgressBar pbVote2;
		TextView tvVote1;
		TextView tvVote2;
		ImageView tvVoteMore;
		Button btEnter; // 进入按钮
		ImageButton btShare; // 分享按钮

		UserImageView ivHeadIcon; // 头像
		TextView tvUsername; // 用户名
		ImageView tgFold; // 展开或折叠按钮
		TextView tvTitle; // 话题标题
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Lookups run only for newly inflated rows; recycled rows get their holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.sort_inter_child_item, null);

			holder.cvContent = (CardView) convertView
					.findViewById(R.id.card_view);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.IvTitleImg = (ImageView) convertView
					.findViewById(R.id.iv_title_img);
			holder.layoutDebate = convertView
					.findViewById(R.id.layout_debate);
			holder.pbDebate = (ProgressBar) convertView
					.findViewById(R.id.pb_debate);
			holder.tvSupportPercent = (TextView) convertView
					.findViewById(R.id.tv_support_percent);
			holder.tvSupport = (TextView) convertView
					.findViewById(R.id.tv_support);
			holder.tvOpposePercent = (TextView) convertView
					.findViewById(R.id.tv_oppose_percent);
			holder.tvOppose = (TextView) convertView
					.findViewById(R.id.tv_oppose);
			holder.layoutVote = convertView
					.findViewById(R.id.layout_vote);
			holder.pbVote1 = (ProgressBar) convertView
					.findViewById(R.id.pb_vote_option1);
			holder.pbVote2 = (ProgressBar) convertView
					.findViewById(R.id.pb_vote_option2);
			holder.tvVote1 = (TextView) convertView.findViewById(R.id.tv_vote1);
			holder.tvVote2 = (TextView) convertView.findViewById(R.id.tv_vote2);
			holder.tvVoteMore = (ImageView) convertView
					.findViewById(R.id.tv_vote_more);
			holder.btEnter = (Button) convertView.findViewById(R.id.bt_enter);
			holder.btShare = (ImageButton) convertView
					.findViewById(R.id.bt_share);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The single child of group n shows survey n, whatever childPosition is.
		final Survey survey = mList.get(groupPosition);

		// On a null entry nothing is rebound, so a recycled row keeps its old content.
		if (survey != null) {

			int defaultRes = mDefaultRes[groupPosition % mDefaultRes.length];

			// 话题文字内容
			if (TextUtils.isEmpty(survey.getContent())) {
				holder.cvContent.setVisibility(View.GONE);
			} else {
				holder.cvContent.setVisibility(View.VISIBLE);
			}

			holder.tvContent.setText(survey.getContent());

			// 图片加载
			String url = survey.getPicUrl();
			// The "noPicPic" preference defaults to "Pic"; only that value, together with a
			// non-empty URL, lets the picture load.
			String noPicPic = SharedPreferencesUtil.readString("noPicPic",
					"Pic");

			if (!TextUtils.isEmpty(url) && "Pic".equals(noPicPic)) {
				holder.IvTitleImg.setVisibility(View.VISIBLE);
				// Plain white shows until the download finishes, and fit() resizes the image to
				// the view.
				Drawable drawable = mContext.getResources().getDrawable(
						R.color.white);
				Picasso.with(mContext).load(url).placeholder(drawable).fit()
						.into(holder.IvTitleImg);
			} else {
				// Clearing with resource 0 stops a recycled row from showing the previous topic's
				// picture.
				holder.IvTitleImg.setImageResource(0);
				holder.IvTitleImg.setVisibility(View.GONE);
			}

			// 目前辩论和投票板块均不显示
			holder.layoutDebate.setVisibility(View.GONE);
			holder.layoutVote.setVisibility(View.GONE);

			// 底部按钮事件(进入、分享)
			holder.btEnter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, LinkTextActivity.class);
					intent.putExtra("title",
							survey.getTitle());
					// 340 here matches the string passed to the share popup below.
					intent.putExtra("isFrom",
							340);
					intent.putExtra("url",
							survey.getShareUrl());
					intent.putExtra("newsId",
							survey.getId());

					mContext.startActivity(intent);

				}
			});

			holder.btShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// For a title T the text becomes 邀请你参加“T”话题.
					String shareTitle = "邀请你参加“" + survey.getTitle() + "”话题";

					// 话题分享(来自列表页面)
					MoreOptionsPop optionPop = new MoreOptionsPop(mContext);
					optionPop.show(false, String.valueOf(340),
							survey.getId(), "", shareTitle, survey.getShareUrl(),
							survey.getTitle(), null);

				}
			});

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each topic group always expands into one detail row.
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
		// All groups share id 0, consistent with hasStableIds returning false.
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

		Survey survey = mList.get(groupPosition);
		if (survey != null) {

			// 头像
			holder.ivHeadIcon.displayImage(survey.getUserImgUrl());

			// 话题标题
			holder.tvTitle.setText(survey.getTitle());

			// 用户名
			if (!TextUtils.isEmpty(survey.getUserNickName())) {
				holder.tvUsername.setText(survey.getUserNickName());
			} else {
				holder.tvUsername.setText(survey.getUserName());
			}

			// Set on every bind so the arrow matches the group's current expanded state.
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
		// Child rows are not selectable; only the enter and share buttons respond to taps.
		return false;
	}
}

/*
 * Feeds a ViewPager one inflated card per interactive item, with an extra copy of the last item
 * placed before the first and of the first placed after the last so paging can wrap around.
 * instantiateItem maps each pager position to a list index and fills the card's title, author,
 * picture, tag and vote dates. It also attaches a click handler that copies the item into a Debate
 * or Vote and opens the matching detail screen through the owning fragment. The list is held by
 * reference, so setList and clearData act on the same object the caller passes in.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.fragment.BaseFragment;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.TimeUtils;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.ArrayList;

public class InteractiveAdapter extends PagerAdapter {
	/**
	 * Type codes compared with getType(). Items of any other type get no click action and an empty
	 * tag.
	 */
	private static final String DEBATE = "0";
	private static final String VOTE = "1";
	/**
	 * Fallback card images, chosen by pager position modulo their count of five. They are shown
	 * when no remote picture is loaded and also serve as Picasso's error image.
	 */
	private final int[] mDefaultRes = new int[] { R.drawable.inter_default_1,
			R.drawable.inter_default_2, R.drawable.inter_default_3,
			R.drawable.inter_default_4, R.drawable.inter_default_5 };
	private Context mContext;
	private BaseFragment mBaseFragment;
	/**
	 * Not copied: the fragment passes its own list here and to setList, so clearData empties the
	 * fragment's list too.
	 */
	private ArrayList<Interactive> list;
	private LayoutInflater mInflater;

	public InteractiveAdapter(BaseFragment baseFragment,
			ArrayList<Interactive> list) {
		this.mBaseFragment = baseFragment;
		this.mContext = baseFragment.getActivity();
		this.list = list;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void setList(ArrayList<Interactive> list) {
		this.list = list;
	}

	public void clearData() {
		list.clear();
	}

	// Two extra pages wrap around the ends so the pager can loop.
	@Override
	public int getCount() {
		return list.size() > 0 ? list.size() + 2 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned as the page key.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(final View container, final int position) {
		View convertView = mInflater.inflate(R.layout.list_item_interactive,
				null);

		UserImageView ivHeadIcon = (UserImageView) convertView
				.findViewById(R.id.img_inter_usericon);
		TextView tvUsername = (TextView) convertView
				.findViewById(R.id.tv_inter_username);
		ImageView ivTitleImg = (ImageView) convertView
				.findViewById(R.id.iv_title_img);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvTag = (TextView) convertView.findViewById(R.id.tv_tag);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);

		// Page 0 shows the last item, the page after the last shows the first.
		Interactive interactive = null;
		// With three items the pager has five pages: position 0 gets list[2], position 4 gets
		// list[0] and position 2 gets list[1]. An empty list is never indexed here, because
		// getCount then returns zero.
		if (position == 0) {
			interactive = list.get(list.size() - 1);
		} else if (position == list.size() + 1) {
			interactive = list.get(0);
		} else {
			interactive = list.get(position - 1);
		}

		if (interactive != null) {
			// Example: position 7 gives 7 % 5 = 2, so inter_default_3. The value is captured so
			// the vote detail screen receives the same fallback image the card shows.
			final int resId = mDefaultRes[position % 5];
			// The anonymous listener below needs a final local to capture the item.
			final Interactive clicked = interactive;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the fields each detail screen uses are copied into a new Debate or
					// Vote, which travels as an Intent extra. The activity is started through
					// mBaseFragment.
					if (DEBATE.equals(clicked.getType())) {
						Intent intent = new Intent(mContext,
								DebateDetailActivity.class);
						Debate debate = new Debate();
						debate.setId(clicked.getId());
						debate.setTitle(clicked.getTitle());
						debate.setUserName(clicked.getUserName());
						debate.setUserNickName(clicked.getUserNickName());
						debate.setUserImgUrl(clicked.getUserImgUrl());
						debate.setStatus(clicked.getStatus());
						debate.setShareUrl(clicked.getShareUrl());
						debate.setPositive(clicked.getPositive());
						debate.setNegative(clicked.getNegative());
						debate.setPositiveCount(clicked.getPositiveCount());
						debate.setNegativeCount(clicked.getNegativeCount());
						intent.putExtra("debate", debate);
						mBaseFragment.startActivity(intent);
					} else if (VOTE.equals(clicked.getType())) {
						Intent intent = new Intent(mContext, VoteDetailActivity.class);
						Vote vote = new Vote();
						vote.setId(clicked.getId());
						vote.setTitle(clicked.getTitle());
						vote.setPicUrl(clicked.getPicUrl());
						vote.setUserName(clicked.getUserName());
						vote.setUserNickName(clicked.getUserNickName());
						vote.setUserImgUrl(clicked.getUserImgUrl());
						vote.setStatus(clicked.getStatus());
						vote.setStartTime(clicked.getStartTime());
						vote.setEndTime(clicked.getEndTime());
						vote.setVoteMode(clicked.getVoteMode());
						vote.setUserCount(clicked.getUserCount());
						intent.putExtra("vote", vote);
						intent.putExtra("resId", resId);
						mBaseFragment.startActivity(intent);
					}
				}
			});
			
			String picUrl = interactive.getPicUrl();
			// The remote picture loads only when the item has a URL and the noPicPic preference
			// reads "Pic", which is also the default when unset. Otherwise the position's fallback
			// image is shown. While loading, a white placeholder appears, and a failed load falls
			// back to resId.
			String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
			if (!TextUtils.isEmpty(picUrl)
					&& "Pic".equals(noPicPic)) {
				Drawable placeholderDrawable = mContext.getResources().getDrawable(R.color.white);
				Picasso.with(mContext)
				.load(picUrl)
				.placeholder(placeholderDrawable)
				.error(resId).fit().into(ivTitleImg);
			} else {
				Picasso.with(mContext).load(resId)
				.fit().into(ivTitleImg);
			}
			
			tvTitle.setText(interactive.getTitle());

			// The nickname is preferred. The account name is shown only when the nickname is null
			// or empty.
			if (TextUtils.isEmpty(interactive.getUserNickName())) {
				tvUsername.setText(interactive.getUserName());
			} else {
				tvUsername.setText(interactive.getUserNickName());
			}

			ivHeadIcon.displayImage(interactive.getUserImgUrl());
			// Time and tag are reset first, then filled only for the debate and vote types.
			tvTime.setVisibility(View.GONE);
			tvTag.setText("");
			if (DEBATE.equals(interactive.getType())) {
				tvTag.setVisibility(View.VISIBLE);
				tvTag.setText(R.string.text_debate_tag);
				// For debates the avatar view gets a bundle flagged as a debate, carrying the
				// author's account name and nickname.
				Bundle bundle = new Bundle();
				bundle.putBoolean("debate", true);
				bundle.putString("userId", interactive.getUserName());
				bundle.putString("userName", interactive.getUserNickName());
				ivHeadIcon.setData(bundle);
			} else if (VOTE.equals(interactive.getType())) {
				tvTag.setVisibility(View.VISIBLE);
				tvTag.setText(R.string.text_vote_tag);
				
				// Both timestamps are reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd" and
				// joined into a start-to-end range.
				String timeDes = TimeUtils.getTime(interactive.getStartTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + " 至 "
								+ TimeUtils.getTime(interactive.getEndTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				if (!TextUtils.isEmpty(timeDes)) {
					tvTime.setVisibility(View.VISIBLE);
					tvTime.setText(timeDes);
				}
			}
		}

		((ViewPager) container).addView(convertView);
		// The returned view is the key that isViewFromObject compares by identity and destroyItem
		// removes.
		return convertView;
	}

}

/*
 * Binds each message to a list row showing sender nickname, time, rich-text content, rounded
 * avatar, an optional audio button and a nested list of replies. The delete and reply icons report
 * to ShowSubmitListerner with action 0 or 1. A long press on a reply goes to the supplied
 * OnItemLongClickListener, with the row position stored as the reply list's tag. Owner-only
 * controls are shown when the logged-in id from preferences equals the id of the user whose
 * messages are listed. The list is the caller's own instance, so its changes appear after
 * notifyDataSetChanged.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;

/**
 * 在线留言适配器
 */
class NewMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<NewMessageDetail> mList;
	/**
	 * Logged-in user's id, read from preferences under "userId".
	 */
	private String userId;
	private ShowSubmitListerner mListerner;
	private OnItemLongClickListener mClickListerner;
	private Context mContext;
	/**
	 * Id of the user whose messages are shown, compared with userId for owner-only controls.
	 */
	private String mUserId;//用户Id

	private static final int EMPTY = 0;
	private static final int FULL = 1;
	private static final int NOT_FULL = 2;
	private int mFooterHeight;
	private boolean mVisible = false;
	private RoundTransformation mRound;

	public NewMessageAdapter(Context context, ArrayList<NewMessageDetail> list, String userId, ShowSubmitListerner listener,OnItemLongClickListener clickListenr) {
		setList(list);
		inflater = LayoutInflater.from(context);
		mContext = context;
		mListerner = listener;
		mClickListerner = clickListenr;
		this.mUserId = userId;
		mFooterHeight = DisplayUtil.getScreenHeight(context);
		this.userId = SharedPreferencesUtil.readString("userId", "");
		mRound = new RoundTransformation(Color.WHITE, 3, true);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cloudread_list_item_newmessage, null);
			holder.imgUserIcon = (ImageView) convertView.findViewById(R.id.visitfriendAvatar);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_newmessage_username);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_newmessage_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_newmessage_time);
			holder.tvReplyButton = (ImageView) convertView.findViewById(R.id.iv_newmessage_reply);
			holder.ivDeleteMsg = (ImageView) convertView.findViewById(R.id.iv_newmessage_delete);
			holder.msgLine = (ImageView) convertView.findViewById(R.id.iv_newmessage_line);
			holder.replyList = (ReplyMessageListView) convertView.findViewById(R.id.reply_listview);
			holder.actionButton = (ActionButtonView) convertView.findViewById(R.id.audio_actionbutton);
			// Type 0 marks this audio button as belonging to a message rather than a reply.
			holder.actionButton.setOnlineMessageAdapter(mContext, this, 0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewMessageDetail newMessageDetail = mList.get(position);
		holder.tvUsername.setText(newMessageDetail.getSenderNick());
		holder.tvTime.setText(newMessageDetail.getCreatedTimeStr());
		// Empty or null content hides the text view so a recycled row doesn't keep old text.
		if (!TextUtils.isEmpty(newMessageDetail.getContent())) {
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.tvMessage.setText(StringUtil.getComplexPicStr2(mContext, newMessageDetail.getContent(), holder.tvMessage.getTextSize()));
		} else {
			holder.tvMessage.setVisibility(View.GONE);
		}
		String imgUrl = newMessageDetail.getUserImgUrl();
		if (!TextUtils.isEmpty(imgUrl)) {
			Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.user_icon_default).error(R.drawable.user_icon_default).transform(mRound).resizeDimen(R.dimen.image_user_size, R.dimen.image_user_size).centerInside().into(holder.imgUserIcon);
		} else {
			// Cancelling stops a pending load for this recycled ImageView from replacing the
			// default icon.
			Picasso.with(mContext).cancelRequest(holder.imgUserIcon);
			holder.imgUserIcon.setImageResource(R.drawable.user_icon_default);
		}

		// The delete icon shows only when the viewer owns the page; INVISIBLE keeps its space in
		// the layout.
		if (!userId.equals(mUserId))
			holder.ivDeleteMsg.setVisibility(android.view.View.INVISIBLE);// 不是自己的个人中心
		else {
			holder.ivDeleteMsg.setVisibility(android.view.View.VISIBLE);
		}
		String audioPath = newMessageDetail.getAudioPath();
		// Only paths ending in "amr" get an audio button. restoreAudioState refreshes it because
		// the row may be recycled.
		if (audioPath != null && audioPath.endsWith("amr")) {
			holder.actionButton.setVisibility(android.view.View.VISIBLE);
			holder.actionButton.setMessageDetail(newMessageDetail);
			holder.actionButton.restoreAudioState();
		} else
			holder.actionButton.setVisibility(android.view.View.GONE);

		if (newMessageDetail.getMessageReplyDetailList() != null && newMessageDetail.getMessageReplyDetailList().size() > 0) {
			holder.replyList.setVisibility(android.view.View.VISIBLE);
			holder.msgLine.setVisibility(android.view.View.VISIBLE);
			// A new reply adapter is built on every bind from the message's own reply list.
			ReplyMessageAdapter replyAdapter = new ReplyMessageAdapter(mContext, newMessageDetail.getMessageReplyDetailList());
			holder.replyList.setAdapter(replyAdapter);
			if (userId.equals(mUserId)) {
				holder.replyList.setOnItemLongClickListener(mClickListerner);
				// The activity reads this tag in onItemLongClick to find which message a reply
				// belongs to. The tag is set only on owner pages, where the long-press listener is
				// attached.
				holder.replyList.setTag(new Integer(position));
			}
		} else {
			holder.replyList.setVisibility(android.view.View.GONE);
			holder.msgLine.setVisibility(android.view.View.INVISIBLE);
		}
		holder.imgUserIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping an avatar opens PortalActivity for the sender, unless the sender is the
				// logged-in user.
				if(!newMessageDetail.getSenderId().equals(userId)){
					Bundle bundle = new Bundle();
					FollowInfo followInfo = new FollowInfo();
					followInfo.setUserId(newMessageDetail.getSenderId());
					followInfo.setUserName(newMessageDetail.getSenderUserName());
					followInfo.setNickName(newMessageDetail.getSenderNick());
					followInfo.setUserType(newMessageDetail.getSenderUserType());
					bundle.putBoolean("follower", true);
					bundle.putSerializable("followInfo", followInfo);
					Intent intent = new Intent(mContext,PortalActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		holder.ivDeleteMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// position and newMessageDetail are captured when the row is bound, so a click
				// reports the item shown at that time.
				if (mListerner != null) mListerner.onShowSubmit(position, newMessageDetail, 0);
			}
		});
		holder.tvReplyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListerner != null) mListerner.onShowSubmit(position, newMessageDetail, 1);
			}
		});
		return convertView;
	}

	public interface ShowSubmitListerner {
		public void onShowSubmit(int messagePosition, NewMessageDetail msg, int action);
	}

	class ViewHolder {
		ImageView imgUserIcon;
		TextView tvUsername;
		TextView tvTime;
		TextView tvMessage;
		ImageView msgLine;
		ImageView tvReplyButton;
		ImageView ivDeleteMsg;
		ReplyMessageListView replyList;
		ImageView alertView;
		ActionButtonView actionButton;
		TextView tvReplyTime;
		TextView tvVistorrname;
		RelativeLayout layoutReply;
		ProgressBar pb;
		RelativeLayout emptyView;

	}

	public ArrayList<NewMessageDetail> getList() {
		return mList;
	}

	public void setList(ArrayList<NewMessageDetail> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null or empty list both give a count of zero.
		return mList != null && mList.size() > 0 ? mList.size() : 0;
	}

	public void clear() {
		if (mList != null) mList.clear();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFooterHeight(int height) {
		mFooterHeight = height;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}
}

/*
 * Binds a list of reply details to list rows on a message screen. It inflates one row layout and
 * caches its child views in a ViewHolder stored as the row's tag. Each bind fills in the sender
 * nickname, the time, a rounded avatar loaded through Picasso and the reply text rendered by
 * StringUtil. Replies whose audio path ends in amr also get an ActionButtonView wired back to the
 * hosting NewMessageActivity. The adapter reads the list it was given directly, so that list's
 * size and order at bind time decide what is shown.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;

public class ReplyMessageAdapter extends BaseAdapter {

	/**
	 * Holds the child views found once per inflated row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
	    TextView tvUsername;
	    ImageView imgUserIcon;
	    TextView audioPath;
	    TextView tvTime;
	    TextView tvReplyMessage;
	    ImageView msgLine;
	    ImageView lastLine;
	    ActionButtonView actionButton;
		ImageView ivDeleteMsg;
	}
	
	private ArrayList<MessageReplyDetail> mList;
	private LayoutInflater inflater;
	private RoundTransformation mRound;
	private NewMessageActivity messageActivity;
	private Context mContext;
	
	public ReplyMessageAdapter(Context context, ArrayList<MessageReplyDetail> list){
		mContext = context;
		mList = list;
		// The context must be a NewMessageActivity; any other context makes this cast throw
		// ClassCastException.
		messageActivity = (NewMessageActivity)context;
		inflater = LayoutInflater.from(context);
		// One transformation instance is shared by every avatar load in this adapter.
		mRound = new RoundTransformation(-1, 3, true); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cloudread_list_item_messagereply, null);
			
			viewHolder.tvUsername = (TextView)convertView.findViewById(R.id.tv_reply_username);
			viewHolder.imgUserIcon = (ImageView)convertView.findViewById(R.id.visitAvatar);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_newscomment_time);
			viewHolder.tvReplyMessage = (TextView)convertView.findViewById(R.id.tv_newmessage_content2);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_newmessage_time2);		
			viewHolder.msgLine = (ImageView)convertView.findViewById(R.id.reply_horizontal_line);
			viewHolder.lastLine = (ImageView)convertView.findViewById(R.id.last_vertical_line);			
			viewHolder.actionButton = (ActionButtonView)convertView.findViewById(R.id.audio_reply_actionbutton);
			// Wired only when the row is first inflated, so recycled rows keep this adapter and
			// activity link.
			viewHolder.actionButton.setOnlineMessageAdapter(messageActivity, this, 1);			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		MessageReplyDetail item = mList.get(position);

		// Both branches set visibility because recycled rows carry the previous row's state; only
		// position 0 shows the two lines.
		if(position == 0) {
			viewHolder.msgLine.setVisibility(View.VISIBLE);		
			viewHolder.lastLine.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.msgLine.setVisibility(View.INVISIBLE);	
			viewHolder.lastLine.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.tvUsername.setText(item.getReplySenderNick());
		viewHolder.tvTime.setText(item.getReplycreatedTimeStr());
		
		String imgUrl = item.getReplyUserImgUrl();
		if(!TextUtils.isEmpty(imgUrl)) {		
			Picasso.with(mContext)
			.load(imgUrl)
			.placeholder(R.drawable.user_icon_default)
			.error(R.drawable.user_icon_default) 
	        .transform(mRound)
			.resizeDimen(R.dimen.image_user_size, R.dimen.image_user_size)
			.centerInside()
			.into(viewHolder.imgUserIcon);
		} else {
			// Cancels any pending load left from a recycled row's earlier item, so it cannot
			// overwrite the default icon set next.
			Picasso.with(mContext).cancelRequest(viewHolder.imgUserIcon);
			viewHolder.imgUserIcon.setImageResource(R.drawable.user_icon_default);
		}
		
		// getReplycontent must not return null here; an empty string hides the text view.
		if(!item.getReplycontent().isEmpty()){
			viewHolder.tvReplyMessage.setVisibility(View.VISIBLE);		
			viewHolder.tvReplyMessage.setText(StringUtil.getComplexPicStr2(mContext, item.getReplycontent(), viewHolder.tvReplyMessage.getTextSize()));
		}
		else
			viewHolder.tvReplyMessage.setVisibility(View.GONE);
		
		String audioPath = item.getReplyAudioPath(); 
		// For example "a.amr" shows the button, while null or "a.mp3" hides it; the item is set
		// before restoreAudioState so the restored state belongs to this row.
		if (audioPath != null && audioPath.endsWith("amr")){
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setReplyMessage(item);	
			viewHolder.actionButton.restoreAudioState();
		}
		else{
			viewHolder.actionButton.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


}

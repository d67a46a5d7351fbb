/*
 * Binds a list of debate points to rows of debate_point_list_item and reuses rows through a
 * ViewHolder kept in each row's tag. A row shows the author's avatar and then either a plain name
 * or, for a reply, the replier's name, a support or oppose phrase and the parent point's author
 * and title; tapping that title opens a dialog with the full text. The support and oppose areas
 * start the child-point submission screen for a result, but only when the status from
 * setDebateStatus is "2" and the user is logged in. The caller swaps data with setList and must
 * call notifyDataSetChanged itself.
 */
package com.lorsanex.cloudread.module.interactive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.UserUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.ArrayList;

public class DebatePointAdapter extends BaseAdapter {

	/**
	 * Typed as Activity rather than Context because startSubmitChildPoint calls
	 * startActivityForResult on it, so the result returns to the hosting activity.
	 */
	private Activity mContext;
	private ArrayList<Debate> mList;
	private LayoutInflater mInflater;
	
	/**
	 * Starts as "2", so the support and oppose actions work until setDebateStatus supplies another
	 * value.
	 */
	private String mDebateStatus = "2";
	
	
	public DebatePointAdapter(Activity context, ArrayList<Debate> list) {
		super();
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setDebateStatus(String status) {
		mDebateStatus = status;
	}
	
	/**
	 * Only replaces the reference; rows change after the caller invokes notifyDataSetChanged, as
	 * DebatePointFragment.fillData does.
	 */
	public void setList(ArrayList<Debate> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// The row count comes straight from mList, so the list must be non-null before the list
		// view asks for it.
		return mList.size();
	}

	@Override
	public Debate getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.debate_point_list_item, null);
			holder.imgUserIcon = (UserImageView)convertView.findViewById(R.id.user_headimg);
			holder.tvUsername = (TextView)convertView.findViewById(R.id.username);
			holder.layoutChildUser = (LinearLayout)convertView.findViewById(R.id.layout_child_user);
			holder.tvChildUserName = (TextView)convertView.findViewById(R.id.tv_child_username);
			holder.tvDescribe = (TextView)convertView.findViewById(R.id.tv_describe);
			holder.tvParentUsername = (TextView)convertView.findViewById(R.id.tv_parent_username);
			holder.tvParentTitle = (TextView)convertView.findViewById(R.id.tv_parent_title);
			holder.tvTime = (TextView)convertView.findViewById(R.id.time);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.title);
			holder.layoutSupport = (LinearLayout)convertView.findViewById(R.id.layout_support);
			holder.layoutOppose = (LinearLayout)convertView.findViewById(R.id.layout_oppose);
			holder.tvSupport = (TextView)convertView.findViewById(R.id.approver_view);
			holder.tvOppose = (TextView)convertView.findViewById(R.id.oppose_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final Debate debate = mList.get(position);
		if (debate != null) {
			// The avatar view gets the author's id under "userId" (the parser stores the JSON
			// userId through setUserName) and the nickname under "userName", along with the
			// "debate" flag.
			Bundle debateBundle = new Bundle();
			debateBundle.putBoolean("debate", true);
			debateBundle.putString("userId", debate.getUserName());
			debateBundle.putString("userName", debate.getUserNickName());
			holder.imgUserIcon.setData(debateBundle);
			holder.imgUserIcon.displayImage(debate.getUserImgUrl());
			
			// A non-empty parent user name marks this point as a reply to another point. Each
			// branch sets both visibilities because a recycled row may still show the other
			// layout.
			if (!TextUtils.isEmpty(debate.getParentUserName())) {
				holder.tvUsername.setVisibility(View.GONE);
				holder.layoutChildUser.setVisibility(View.VISIBLE);
				holder.tvChildUserName.setText(debate.getUserNickName());
				// The phrase follows the parent's isPositive flag rather than this point's own
				// flag.
				if (debate.isParentIsPositive()) {
					holder.tvDescribe.setText(R.string.debate_support_des);
				} else {
					holder.tvDescribe.setText(R.string.debate_oppose_des);
				}
				holder.tvParentUsername.setText(debate.getParentUserName());
				holder.tvParentTitle.setText(debate.getParentTitle());
				// The listener is attached on every bind, so it captures the debate now shown in
				// the row and not the one the row held before.
				holder.tvParentTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showTitleContent(debate.getParentTitle());
					}
				});
			} else {
				holder.layoutChildUser.setVisibility(View.GONE);
				holder.tvUsername.setVisibility(View.VISIBLE);
				holder.tvUsername.setText(debate.getUserNickName());
			}
			
			holder.tvTime.setText(debate.getPostTime());
			holder.tvTitle.setText(debate.getTitle());
			holder.tvSupport.setText(debate.getPositiveCount());
			holder.tvOppose.setText(debate.getNegativeCount());
			
			holder.layoutSupport.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The status is read when the click happens, so a later setDebateStatus also
					// affects rows that are already bound. Any value other than "2" shows the
					// debate_closed toast instead.
					if("2".equals(mDebateStatus)){
						// SUPPORT is 1 and OPPOSE is 0, so the extra "isPositive" arrives as "1"
						// or "0".
						startSubmitChildPoint(debate, String.valueOf(DebatePointFragment.SUPPORT));
					} else {
						ToastUtil.showToast(R.string.debate_closed, Toast.LENGTH_LONG);
					}
					
				}
			});
			
			holder.layoutOppose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if("2".equals(mDebateStatus)){
						startSubmitChildPoint(debate, String.valueOf(DebatePointFragment.OPPOSE));
					}else {
						ToastUtil.showToast(R.string.debate_closed, Toast.LENGTH_LONG);
					}
				}
			});
			
		}
		return convertView;
	}
	
	
	/**
	 * Shows the text in a full-width, vertically centred dialog. The TextView is looked up after
	 * show(), once the content view set above is attached.
	 */
	protected void showTitleContent(String parentTitle) {
		Dialog dialog = new Dialog(mContext, R.style.dialog_no_title);
		dialog.setContentView(R.layout.debate_point_content_view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true); // 设置点击屏幕外Dialog消失
		dialog.show();
		
		TextView tvMessage = (TextView)dialog.findViewById(R.id.tv_debate_content);
		tvMessage.setText(parentTitle);
	}


	/**
	 * Extras make the new point a child of the tapped one: "pid" is this point's id, and
	 * parentUserId and parentUserName are its author.
	 */
	private void startSubmitChildPoint(Debate debate, String isPositive) {
		SharedPreferencesUtil.readBoolean("loginFlag", false);
		if(UserUtil.isLogged()){
		Intent intent = new Intent(mContext, DebateSubmitChildPointActivity.class);
		intent.putExtra("isChild", true);
		intent.putExtra("debateId", debate.getDebateId());
		intent.putExtra("pid", debate.getId());
		intent.putExtra("pointTitle", debate.getTitle());
		intent.putExtra("isPositive", isPositive);
		intent.putExtra("parentUserId", debate.getUserName());
		intent.putExtra("parentUserName", debate.getUserNickName());
		// The reply comes back to the hosting activity's onActivityResult under
		// DebateDetailActivity.REQUEST_SUBMIT_POINT.
		mContext.startActivityForResult(intent, DebateDetailActivity.REQUEST_SUBMIT_POINT);
		}else {
			// When no user is logged in, a toast is shown and the login screen opens with a plain
			// startActivity, so no result comes back to this flow.
			ToastUtil.showToast(R.string.no_login);
			
			Intent intent = new Intent(mContext,	LoginActivityNew2.class);
			mContext.startActivity(intent);
		}
		
	}


	/**
	 * Keeps each row's view lookups so getView does not repeat findViewById for a recycled row.
	 */
	class ViewHolder {
		UserImageView imgUserIcon;
		TextView tvUsername;
		LinearLayout layoutChildUser;
		TextView tvChildUserName;
		TextView tvDescribe;
		TextView tvParentUsername;
		TextView tvParentTitle;
		TextView tvTime;
		TextView tvTitle;
		LinearLayout layoutSupport;
		LinearLayout layoutOppose;
		TextView tvSupport;
		TextView tvOppose;
	}

}

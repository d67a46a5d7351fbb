/*
 * Binds a list of user maps to rows of the attention_attend_me_item layout. Each row shows a
 * nickname, a signature, an avatar and a follow or unfollow button, chosen by the row's
 * attentionType. Row views are recycled through a ListItemView holder kept in the view's tag. Each
 * button reads the row's user id from its own tag and passes it to the hosting
 * AttentionAttendMeActivity. Tapping the nickname opens PortalActivity with the same bundle that
 * is given to the avatar.
 */
package com.lorsanex.cloudread.module.Friend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.Friend.dialog.AttentionAttendMeActivity;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionAttendMeAdapter extends BaseAdapter {

	/**
	 * This is the hosting activity, and it is also cast to AttentionAttendMeActivity in attend and
	 * unattend.
	 */
	private Activity m_context;
	private Boolean m_isHost = false;
	protected LayoutInflater m_listContainer;
	protected List<Map<String, Object>> m_listItems;
	
	public AttentionAttendMeAdapter(Activity context) {
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);
	}

	public AttentionAttendMeAdapter(Activity context, List<Map<String, Object>> itemList) {
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);
		this.setItemList(itemList);
	}

	public void setIsHost(Boolean isHost) {
		m_isHost = isHost;
	}

	public Boolean getIsHost() {
		return m_isHost;
	}

	@Override
	public int getCount() {
		// With no list set, the adapter reports zero rows instead of failing.
		return (m_listItems != null) ? m_listItems.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return (m_listItems != null) ? m_listItems.get(position) : null;
	}

	/**
	 * This keeps the caller's list itself, so clear() and any outside change act on the same list.
	 */
	public void setItemList(List<Map<String, Object>> itemList) {
		m_listItems = itemList;
	}

	public List<Map<String, Object>> getItemList() {
		return m_listItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new view is inflated only when there is none to recycle; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {

			listItemView = new ListItemView();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.attention_attend_me_item,
					null);

			listItemView.txt_id = (TextView) convertView.findViewById(R.id.txt_id);
			listItemView.txt_sign = (TextView) convertView.findViewById(R.id.txt_sign);
			listItemView.btn_unattend = (Button) convertView.findViewById(R.id.btn_unattend);
			listItemView.btn_attend = (Button) convertView.findViewById(R.id.btn_attend);
			listItemView.pic_avatar = (UserImageView) convertView.findViewById(R.id.FriendAvatar);

			// Listeners are attached once per inflated view, so they read the user id from the
			// button tag rather than capturing a position that recycling would make stale.
			listItemView.btn_unattend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String userId = (String) v.getTag();
					unattend(userId);
				}
			});
			listItemView.btn_attend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String userId = (String) v.getTag();
					attend(userId);
				}
			});

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// String.valueOf accepts a user id of any type, for example the number 42 becomes "42".
		listItemView.id = String.valueOf(m_listItems.get(position).get("userId"));
		listItemView.nickName = (String) m_listItems.get(position).get("nickName");
		listItemView.txt_id.setText(listItemView.nickName);
		listItemView.txt_sign.setText((String) m_listItems.get(position).get("abstract"));
		listItemView.loginName = (String) m_listItems.get(position).get("username");
		listItemView.userType = (String) m_listItems.get(position).get("userType");
		// This must follow the four field assignments above, because initVO copies their current
		// values into a new map.
		listItemView.initVO();
		listItemView.setFlag(String.valueOf(m_listItems.get(position).get("attentionType")));
		String avatarUrl = (String) m_listItems.get(position).get("avatar100");
		listItemView.pic_avatar.displayImage(avatarUrl);
		// A fresh bundle is built on every bind, and the nickname listener is replaced each time
		// so it opens the portal of the row now shown.
		final Bundle bundle = new Bundle();
		bundle.putBoolean("follower", true);
        FollowInfo info = new FollowInfo(listItemView.vo);
		bundle.putSerializable("followInfo", info);
		listItemView.pic_avatar.setData(bundle);
		// Tags are reset on every bind so that a recycled row's buttons act on the new user.
		listItemView.btn_unattend.setTag(listItemView.id);
		listItemView.btn_attend.setTag(listItemView.id);
		listItemView.txt_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_context,PortalActivity.class);
				intent.putExtras(bundle);
				m_context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * The context given to the constructor must be an AttentionAttendMeActivity, or this cast
	 * throws ClassCastException.
	 */
	protected void attend(String id) {
		((AttentionAttendMeActivity)m_context).attend(id);
	}

	/**
	 * Unfollowing goes through the activity's showAlert with the id, not straight to an unfollow
	 * call.
	 */
	protected void unattend(String id) {
		((AttentionAttendMeActivity)m_context).showAlert(id);
	}
	/**
	 * Empties the shared list in place, and does nothing if no list was set.
	 */
	public void clear(){
		if(m_listItems!=null){
			m_listItems.clear();
		}
	}
	/**
	 * This holder caches one row's views and the user data last bound to it.
	 */
	class ListItemView {
		/**
		 * For example, -1 and 0 hide both buttons, 1 and 2 show only unfollow, and 3 shows only
		 * follow. Any other value leaves the visibility that a recycled view had from its previous
		 * row.
		 */
		public void setFlag(String s) {
			flag = s;
			int attentionType = Integer.valueOf(s);
			switch (attentionType) {
			case -1:
			case 0:
				btn_unattend.setVisibility(View.INVISIBLE);
				btn_attend.setVisibility(View.INVISIBLE);
				break;
			case 1:
				btn_unattend.setVisibility(View.VISIBLE);
				btn_attend.setVisibility(View.INVISIBLE);
				break;
			case 2:
				btn_unattend.setVisibility(View.VISIBLE);
				btn_attend.setVisibility(View.INVISIBLE);
				break;
			case 3:
				btn_attend.setVisibility(View.VISIBLE);
				btn_unattend.setVisibility(View.INVISIBLE);
				break;
			default:
			}
		}
		/**
		 * This is true only for flag "1" or "2", and it needs setFlag to have run first so that
		 * flag is not null.
		 */
		public Boolean getAttended() {
			if (flag.equals("1") || flag.equals("2")) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * Builds the map that FollowInfo is created from, renaming the item's "username" to
		 * "loginName".
		 */
		public void initVO() {
			vo = new HashMap<String, Object>();
			vo.put("userId", id);
			vo.put("loginName", loginName);
			vo.put("nickName", nickName);
			vo.put("userType", userType);
		}

		UserImageView pic_avatar;
		TextView txt_id;
		TextView txt_sign;
		Button btn_unattend;
		Button btn_attend;
		String id;
		String nickName;
		String loginName;
		String userType;
		String flag;
		Map<String, Object> vo;
 
	}

}

/*
 * Binds a list of conversation summaries, each a map with keys such as "nickName", "context" and
 * "unReadCnt", to rows of a letters list. Tapping a row opens PLetterPersonalActivity with the
 * contact's id, nickname and avatars, unless delete mode is on. In delete mode each row shows a
 * delete button that forwards the contact's id to the parent PLetterLettersListActivity. setParent
 * must be called before any delete button is pressed.
 */
package com.lorsanex.cloudread.module.privateLetter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterLettersListActivity;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterPersonalActivity;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.List;
import java.util.Map;

public class PLetterLettersListAdapter extends BaseAdapter {

	private Context m_context;
	protected LayoutInflater m_listContainer;
	protected List<Map<String, Object>> m_listItems;
	/**
	 * Overwritten with the "userIcon" of whichever row was bound last, and that value is what a
	 * tap passes on as the host avatar.
	 */
	private String m_hostAvatarUrl = "";
	private Boolean m_deleteMode = false;
	/**
	 * Must be a PLetterLettersListActivity, because deletePersonal casts it to one.
	 */
	private BaseActivity m_parent;

	/**
	 * With this constructor the list stays null, so getCount returns 0 until setItemList is
	 * called.
	 */
	public PLetterLettersListAdapter(Context context) {
		this.m_context = context;
	}

	public PLetterLettersListAdapter(Context context,
			List<Map<String, Object>> datas) {
		this.m_context = context;
		this.setItemList(datas);
	}

	public void setParent(BaseActivity parent) {
		this.m_parent = parent;
	}

	public void setDeleteMode(Boolean deleteMode) {
		m_deleteMode = deleteMode;
	}

	public int getCount() {
		return m_listItems != null ? m_listItems.size() : 0;
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return m_listItems != null ? m_listItems.get(position) : null;
	}

	/**
	 * Stores the caller's list itself, so clear() empties that same list.
	 */
	public void setItemList(List<Map<String, Object>> itemList) {
		this.m_listItems = itemList;
	}

	public List<Map<String, Object>> getItemList() {
		return this.m_listItems;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final ListItemView listItemView;

		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(this.m_context).inflate(
					R.layout.pletter_letters_list_item, null);
			
			listItemView.layout_content = (RelativeLayout) convertView.findViewById(R.id.layout_content);
			
			listItemView.pic_avatar = (UserImageView) convertView
					.findViewById(R.id.userAvatar);
			listItemView.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			listItemView.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);
			listItemView.txt_letter = (TextView) convertView
					.findViewById(R.id.txt_letter);
			listItemView.pic_letter = (ImageView) convertView
					.findViewById(R.id.pic_letter);
			listItemView.btn_delete = (Button)convertView
					.findViewById(R.id.btn_delete);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// String.valueOf turns a missing key into the text "null", so every field set below is
		// non-null.
		listItemView.userId = String.valueOf(m_listItems.get(position).get("userId"));
		listItemView.txt_name.setText(String.valueOf(m_listItems.get(position)
				.get("nickName")));
		listItemView.txt_letter.setText(String.valueOf(m_listItems.get(position)
				.get("context")));
		listItemView.txt_time.setText(String.valueOf(m_listItems.get(position)
				.get("time")));
		listItemView.str_newLettersCount  = String.valueOf(m_listItems.get(position)
				.get("unReadCnt"));
		listItemView.avatar  = String.valueOf(m_listItems.get(position)
				.get("contactIcon"));
		
		// Set on every bind because a recycled row may come from the other mode; setDeleteMode
		// takes effect on the next bind.
		listItemView.btn_delete.setVisibility(m_deleteMode ? View.VISIBLE : View.GONE);
		
		m_hostAvatarUrl = String.valueOf(m_listItems.get(position)
				.get("userIcon"));

		// Only an empty string skips the load; a missing "contactIcon" arrives as "null" and is
		// still passed to displayImage.
		if (!listItemView.avatar.isEmpty()) {
			listItemView.pic_avatar.displayImage(listItemView.avatar);
		}		

		// Listeners are replaced on each bind, so a recycled row acts on its current position and
		// its current userId.
		listItemView.layout_content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intentToPLetterPersonal(m_listItems.get(position));
			}
		});

		listItemView.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePersonal(listItemView.userId);
			}			
		});

		return convertView;
	}

	/**
	 * Does nothing in delete mode, so taps on row content navigate only while the delete buttons
	 * are hidden.
	 */
	protected void intentToPLetterPersonal(Map<String, Object> vo) {
		if (!m_deleteMode) {
			Intent intent = new Intent(m_context, PLetterPersonalActivity.class);
			intent.putExtra("targetId",String.valueOf(vo.get("userId")));
			intent.putExtra("targetNickName",String.valueOf(vo.get("nickName")));
			intent.putExtra("hostAvatar",m_hostAvatarUrl);
			intent.putExtra("targetAvatar",String.valueOf(vo.get("contactIcon")));
			m_context.startActivity(intent);
		}
	}

	protected void deletePersonal(String targetUserId) {
		((PLetterLettersListActivity)m_parent ).onDelete(targetUserId);
	}

	public void clear() {
		if (m_listItems != null)
			m_listItems.clear();
	}

	/**
	 * Row holder kept as the view tag; userId is refreshed on each bind and read by the delete
	 * listener.
	 */
	public class ListItemView {
		RelativeLayout layout_content;
		UserImageView pic_avatar;
		TextView txt_name;
		TextView txt_time;
		TextView txt_letter;
		ImageView pic_letter;
		String avatar;
		
		String str_newLettersCount = "";
		Button btn_delete;
		String userId;		

		public void setNew(Boolean b) {
		}
	}
}

/*
 * Binds the messages of one private conversation to chat rows. Each row holds both a host-side and
 * a target-side avatar and text view. setUserData supplies the ids, nicknames and avatars for both
 * sides. For each row, the message's "f_id" decides through ListItemView.setFromId which side is
 * shown. getLastTime reads the "c_time" of the last message so a caller can use it as a time
 * marker.
 */
package com.lorsanex.cloudread.module.privateLetter.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.List;
import java.util.Map;

public class PLetterPersonalAdapter extends BaseAdapter{

	private Context m_context;
	
	private String m_currentUserId = "";
	
	private String m_hostId = "";
	private String m_targetId = "";
	private String m_hostAvatar = "";
	private String m_targetAvatar = "";
	private String m_hostNickName = "";
	private String m_targetNickName = "";

	protected LayoutInflater m_listContainer;
	protected List<Map<String, Object>> m_listItems;

	public PLetterPersonalAdapter(Context context) {
		this.m_context = context;
		// Read from shared preferences under "userId", falling back to an empty string.
		m_currentUserId = SharedPreferencesUtil.readString("userId","");
	}

	public PLetterPersonalAdapter(Context context,
			List<Map<String, Object>> datas) {
		this.m_context = context;
		m_currentUserId = SharedPreferencesUtil.readString("userId","");
		this.setItemList(datas);
	}	
		
	/**
	 * Must be called before rows are bound, because getView reads these fields on every bind;
	 * until then they are empty strings.
	 */
	public void setUserData(String hostId,
							String hostNickName, 
							String hostAvatar,							
							String targetId,
							String targetNickName,
							String targetAvatar){
		
		this.m_hostId = hostId;
		this.m_targetId = targetId;
		this.m_hostAvatar = hostAvatar;
		this.m_targetAvatar = targetAvatar;
		this.m_hostNickName = hostNickName;
		this.m_targetNickName = targetNickName;
	}
	
	/**
	 * Parses the last entry's "c_time" text, so "1500" gives 1500; an empty or null list gives 0,
	 * and a non-numeric value makes Long.valueOf throw NumberFormatException.
	 */
	public Long getLastTime(){
		return (m_listItems != null && m_listItems.size() > 0) ?
				Long.valueOf(String.valueOf(m_listItems.get(m_listItems.size()-1).get("c_time"))) :
					0L;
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
			convertView = LayoutInflater.from(this.m_context).inflate(R.layout.pletter_personal_item, null);
			listItemView.pic_avatar = (UserImageView)convertView.findViewById(R.id.userAvatar);
			listItemView.pic_avatar2 = (UserImageView)convertView.findViewById(R.id.userAvatar2);
			
			listItemView.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
			listItemView.txt_name = (TextView)convertView.findViewById(R.id.txt_name); 
			listItemView.txt_letter = (TextView)convertView.findViewById(R.id.txt_content);
			listItemView.txt_letter2 = (TextView)convertView.findViewById(R.id.txt_content2);
			listItemView.pic_content = (ImageView)convertView.findViewById(R.id.pic_content);
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (ListItemView)convertView.getTag();
		}
	
		
	
		// The host id and names are copied into the holder first because setFromId compares
		// against them and picks the nickname from them.
		listItemView.m_hostId = m_hostId;
		listItemView.setName(m_hostNickName,	m_targetNickName);
		
		listItemView.setFromId(String.valueOf(m_listItems.get(position).get("f_id")));

		
		listItemView.txt_time.setText(String.valueOf(m_listItems.get(position).get("time")));
		
		// The same text goes into both text views; setFromId has already made only one of them
		// visible.
		listItemView.txt_letter.setText(String.valueOf(m_listItems.get(position).get("context")));
		listItemView.txt_letter2.setText(String.valueOf(m_listItems.get(position).get("context")));
		
		// Both avatars load on every row even though one of them is hidden.
		listItemView.pic_avatar.displayImage(m_hostAvatar);
		listItemView.pic_avatar2.displayImage(m_targetAvatar);
		
		return convertView;
	}

	public void clear() {
		if(m_listItems != null)
		m_listItems.clear();
	}
	
	
	/**
	 * Holder cached as the row tag; its id and name fields are refreshed on each bind before
	 * setFromId reads them.
	 */
	public class ListItemView{
		UserImageView pic_avatar;
		UserImageView pic_avatar2;
		
		TextView txt_name;
		TextView txt_time;
		TextView txt_letter;
		TextView txt_letter2;
		ImageView pic_content;
		String m_fromId;
		String m_hostId;
		String m_picUrl;
		
		String m_hostNickName;
		String m_targetNickName;
		
		// Shows the host or the target side of the row depending on the sender
		public void setFromId(String id){
			m_fromId = id;
			
			// For example, an id equal to m_hostId shows the host avatar, the left-aligned host
			// nickname and txt_letter; any other id shows the target side, right-aligned.
			pic_avatar.setVisibility(id.equals(m_hostId) ? View.VISIBLE : View.INVISIBLE);
			pic_avatar2.setVisibility(id.equals(m_hostId) ? View.INVISIBLE : View.VISIBLE);
			
			txt_name.setGravity(id.equals(m_hostId) ? Gravity.LEFT : Gravity.RIGHT );
			txt_name.setText(id.equals(m_hostId) ? m_hostNickName : m_targetNickName);
			
			txt_letter.setVisibility(id.equals(m_hostId) ? View.VISIBLE : View.INVISIBLE);
			txt_letter2.setVisibility(id.equals(m_hostId) ? View.INVISIBLE  : View.VISIBLE);
		}
		
		public void setName(String hostName,String targetName){
			this.m_hostNickName = hostName;
			this.m_targetNickName = targetName;
		}
	}

}

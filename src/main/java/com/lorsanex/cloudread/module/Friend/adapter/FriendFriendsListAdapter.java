/*
 * Binds friend maps to rows in one of three modes. In the normal mode, tapping the nickname opens
 * PortalActivity with a followInfo bundle, and the private-letter button opens
 * PLetterPersonalActivity. In delete mode, set through setDeleteMode, the letter button is
 * replaced by an unfriend button that asks the hosting FriendFriendsListActivity to show an alert.
 * After setShareInfo is called, the button area is hidden and tapping a row's content runs a
 * ShareXuanTask for that user with the stored ShareInfo, then notifies OnShareListener. Row views
 * are cached in a ListItemView tag, and the buttons read their row's data from tags refreshed on
 * each bind.
 */
package com.lorsanex.cloudread.module.Friend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.moreoptions.ShareInfo;
import com.lorsanex.cloudread.common.moreoptions.ShareXuanTask;
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.module.privateLetter.dialog.PLetterPersonalActivity;
import com.lorsanex.cloudread.util.UserUtil;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendFriendsListAdapter extends BaseAdapter{
	
    private Activity m_context = null;
    protected LayoutInflater m_listContainer = null;
    protected List<Map<String, Object>> m_listItems = null;
    private ShareInfo mShareInfo;
    protected OnShareListener mOnShareListener;
    /**
     * Only setShareInfo sets this, and nothing in this class sets it back to false, so share mode
     * lasts for the adapter's life once it is turned on.
     */
    private boolean mIsShare = false;
    
    /**
     * Read by getView on each bind and by intentToPersonalLetter, so a change affects rows only as
     * they are bound again.
     */
    private Boolean m_deleteMode = false;

    
	public FriendFriendsListAdapter(Activity context)
	{
	    m_context=context;
	    m_listContainer = LayoutInflater.from(m_context);
	}
	   
    public FriendFriendsListAdapter(Activity context, List<Map<String, Object>> itemList) {
	   m_context=context;
	   m_listContainer = LayoutInflater.from(m_context);
	   
	   setItemList(itemList);
   }
       
   public void setOnShareListener(OnShareListener onShareListener){
	    mOnShareListener = onShareListener;
   }
    
   /**
    * Called after the share task's execute returns, from the row-content click in share mode.
    */
   public interface OnShareListener{
	   public void onShared();
   } 
    
    public void setDeleteMode(Boolean deleteMode) {
    	m_deleteMode = deleteMode;
    }
    
    public Boolean getDeleteMode() {
    	return m_deleteMode;
    }
    
	@Override
	public int getCount() {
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
	
    public void setItemList(List<Map<String, Object>> itemList) {		
    	m_listItems = itemList;
    }
    
    public List<Map<String, Object>> getItemList() {
		return m_listItems;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if (convertView == null) {
        	listItemView = new ListItemView();        	
        	convertView = LayoutInflater.from(m_context).inflate(R.layout.friend_friends_list_item, null);
        	
        	listItemView.txt_id = (TextView) convertView.findViewById(R.id.txt_id_);
        	listItemView.txt_description = (TextView) convertView.findViewById(R.id.txt_description);
			listItemView.btn_unfriend = (ImageButton) convertView.findViewById(R.id.btn_unfriendd);
			listItemView.btn_friend = (ImageButton) convertView.findViewById(R.id.btn_friend);
			listItemView.btn_privateLetter = (ImageButton) convertView.findViewById(R.id.btn_privateletter);
			listItemView.pic_avatar = (UserImageView) convertView.findViewById(R.id.FriendAvatar);
			listItemView.layout_content = (RelativeLayout) convertView.findViewById(R.id.layout_content);
			listItemView.layout_btn = (RelativeLayout) convertView.findViewById(R.id.layout_btn);
        	
			// The userId comes from the button tag, which is set on every bind, so recycled rows
			// act on the user they show now.
			listItemView.btn_unfriend.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
					final String userId=(String) v.getTag();
			        unfriend(userId);					
				}
        	});
			listItemView.pic_avatar.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
					final String userId=(String) v.getTag();
				}
        	});
			// The tag is the whole item map, so the letter screen gets userId, nickName and
			// avatar50 from one object.
			listItemView.btn_privateLetter.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
					intentToPersonalLetter((Map<String, Object>)v.getTag());
				}
        	});
        	convertView.setTag(listItemView);
        } else {
        	listItemView = (ListItemView) convertView.getTag();
        }
        // Exactly one of the two buttons shows. GONE in place of INVISIBLE also frees the space
        // the hidden button would take.
        listItemView.btn_unfriend.setVisibility(m_deleteMode? View.VISIBLE:View.GONE);
        listItemView.btn_privateLetter.setVisibility(m_deleteMode? View.GONE:View.VISIBLE);
        
        // String.valueOf turns a missing key into the text "null"; for nickName that text is what
        // the row shows.
        listItemView.id = String.valueOf(m_listItems.get(position).get("userId"));
        listItemView.txt_id.setText(String.valueOf(m_listItems.get(position).get("nickName")));
        
        listItemView.nickName = String.valueOf(m_listItems.get(position).get("nickName"));
        String avatarUrl=(String) m_listItems.get(position).get("avatar50");
        listItemView.loginName = (String) m_listItems.get(position).get("loginName");
        listItemView.txt_description.setText((String) m_listItems.get(position).get("abstract"));
        listItemView.userType =  String.valueOf(m_listItems.get(position).get("userType"));
        listItemView.setFlag(String.valueOf(m_listItems.get(position).get("relationType")));
        // Must follow the field assignments above, because it copies them into the vo map.
        listItemView.initVO();

        // Unlike the find-friends adapter, this loads the avatar on every bind, with no check on
        // the URL.
        listItemView.pic_avatar.displayImage(avatarUrl);
        // In share mode neither the avatar bundle nor the nickname listener is set; the captured
        // final holder gives the click the row's current id.
        if(mIsShare){
        	listItemView.layout_btn.setVisibility(View.INVISIBLE);
        	final ListItemView view = listItemView;
        	listItemView.layout_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareXuanTask xuanTask = new ShareXuanTask(m_context);
					xuanTask.setUserId(view.id);
					xuanTask.execute(mShareInfo);
					if(mOnShareListener!=null)
						mOnShareListener.onShared();
				}
			});
        	       	
        	}else if(listItemView.id != null && !listItemView.id.equals("")){
        	// Reached only outside share mode and only for a non-empty id; the bundle is final
        	// because the nickname listener captures it.
        	final Bundle bundle = new Bundle();
            bundle.putBoolean("follower", true);
            FollowInfo info =new FollowInfo(listItemView.vo);
    		bundle.putSerializable("followInfo", info);
    		
        	listItemView.pic_avatar.setData(bundle);
        		
        	listItemView.txt_id.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
	    		    Intent intent = new Intent(m_context,PortalActivity.class);
	    		    intent.putExtras(bundle);
	    		    m_context.startActivity(intent);
	    		}
        	});
        	
        }
       	
        // Tags are reset on every bind so the click listeners added at inflation read the current
        // row's data.
        listItemView.btn_unfriend.setTag(listItemView.id);
        listItemView.btn_privateLetter.setTag(m_listItems.get(position));
        listItemView.pic_avatar.setTag(listItemView.id);
		
		return convertView;
	}
	
	class ListItemView {
		String id;
		String loginName;
		String nickName;
		String userType;
		TextView txt_id;
		ImageButton btn_friend;
		ImageButton btn_unfriend;
		ImageButton btn_privateLetter;
		TextView txt_description;
		UserImageView pic_avatar;
		RelativeLayout layout_content;
		RelativeLayout layout_btn;
		String flag;
		Map<String, Object> vo;

        public void setFlag(String flag) {
			this.flag = flag;
		}  
		public void initVO()
        {
        	vo=new HashMap<String,Object>();
        	vo.put("userId",id);
        	vo.put("loginName",loginName);
        	vo.put("nickName",nickName);
        	vo.put("userType",userType);
        }
    }
	
	/**
	 * The host is cast to FriendFriendsListActivity, so any other activity throws
	 * ClassCastException here.
	 */
	protected void unfriend(String id)
	{
		((FriendFriendsListActivity) m_context).showAlert(id);
	}
	
	protected void intentToPersonalLetter(Map<String, Object> vo)
	{
		// Returns early in delete mode, so a letter click that arrives then opens nothing.
		if(m_deleteMode) return;
		
		Intent intent = new Intent(m_context,PLetterPersonalActivity.class);
		intent.putExtra("targetId",String.valueOf(vo.get("userId")));
    	intent.putExtra("targetNickName",String.valueOf(vo.get("nickName")));
    	// The host avatar comes from UserUtil, and the target values go through String.valueOf, so
    	// a missing key is sent as the text "null".
    	intent.putExtra("hostAvatar",UserUtil.getUserIcon());
    	intent.putExtra("targetAvatar",String.valueOf(vo.get("avatar50")));
		m_context.startActivity(intent);
	}
	
	public void clear() {
		if ( null != m_listItems ) {
			m_listItems.clear();
		}
    }
	
	/**
	 * Calling this switches the adapter into share mode for all rows bound afterwards.
	 */
	public void setShareInfo(ShareInfo shareInfo){
		mIsShare = true;
		mShareInfo = shareInfo;
	}
}

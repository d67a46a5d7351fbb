/*
 * Binds a list of user maps to rows that show a nickname, description, avatar and either a friend
 * button or a "friended" label chosen from the item's relationFlag. Each inflated row keeps its
 * child views in a ListItemView holder stored as the row's tag, so a recycled row skips inflation
 * and only rebinds data. Pressing the friend button stores that row's userId and holder in
 * m_lastID and m_lastHolder, then calls makeFriend on the hosting activity, so the adapter must be
 * built with a FriendFriendsListActivity. A later changeHasMade call reads those two fields to
 * update the same holder and the matching item map.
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
import com.lorsanex.cloudread.module.Friend.dialog.FriendFriendsListActivity;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendFindFriendsAdapter extends BaseAdapter{
	
    private Activity m_context = null;
    protected LayoutInflater m_listContainer = null;
    protected List<Map<String, Object>> m_listItems = null;
    
    /**
     * Set together with m_lastID by the friend-button listener, and read together by
     * changeHasMade; both stay at their start values until a button is first pressed.
     */
    private ListItemView m_lastHolder = null;
    /**
     * Holds the userId taken from the pressed button's tag, which getView refreshes on every bind.
     */
    private String m_lastID = "";
    
    public FriendFindFriendsAdapter(Activity context)
	{
	    m_context=context;
	    m_listContainer = LayoutInflater.from(m_context);
	}
    
    public FriendFindFriendsAdapter(Activity context, List<Map<String, Object>> itemList) {
	    m_context=context;
	    m_listContainer = LayoutInflater.from(m_context);
	    
	    setItemList(itemList);
    }
    
    /**
     * Lets a caller pass the pressed row's holder to the two-argument changeHasMade overload.
     */
    public ListItemView getLastHolder() {
    	return m_lastHolder;
    }
    
	@Override
	public int getCount() {
		return (m_listItems != null) ? m_listItems.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return (m_listItems != null) ? m_listItems.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Keeps the caller's list by reference, so later edits to that list, and clear() below, act on
     * the same object the caller holds.
     */
    public void setItemList(List<Map<String, Object>> itemList) {		
    	m_listItems = itemList;
    }
    
    public List<Map<String, Object>> getItemList() {
		return m_listItems;
    }
	
    /**
     * Empties the shared list in place; with a null list nothing happens and getCount stays 0.
     */
    public void clear() {
		if ( null != m_listItems ) {
			m_listItems.clear();
		}
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final ListItemView listItemView;
        if (convertView == null) {
        	listItemView = new ListItemView();        	
        	convertView = LayoutInflater.from(m_context).inflate(R.layout.friend_find_friends_item, null);
        	listItemView.txt_id = (TextView) convertView.findViewById(R.id.txt_id);
        	listItemView.btn_friend = (ImageButton) convertView.findViewById(R.id.btn_friend);
        	listItemView.txt_friended = (TextView) convertView.findViewById(R.id.txt_friended);
        	listItemView.txt_description = (TextView) convertView.findViewById(R.id.txt_description);
        	
        	listItemView.pic_avatar = (UserImageView) convertView.findViewById(R.id.FriendAvatar);

        	// Added once per inflated row. It reads the userId from the button's tag rather than
        	// capturing position, so a recycled row reports the user it shows now and not the one
        	// it first showed.
        	listItemView.btn_friend.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
					String userId=(String) v.getTag();
					m_lastID = userId;
					m_lastHolder = listItemView;
					((FriendFriendsListActivity) m_context).makeFriend(userId);
	    		}
        	});
        	convertView.setTag(listItemView);
        } else {
        	listItemView = (ListItemView) convertView.getTag();
        }    

        // String.valueOf turns a missing userId into the text "null", not a null reference, so the
        // id check below passes for such items.
        listItemView.id = String.valueOf(m_listItems.get(position).get("userId"));
        listItemView.txt_id.setText((String) m_listItems.get(position).get("nickName"));
        listItemView.txt_description.setText((String) m_listItems.get(position).get("abstract"));
        
        listItemView.loginName = (String) m_listItems.get(position).get("loginName");
        listItemView.nickName = (String) m_listItems.get(position).get("nickName");
        listItemView.userType =  String.valueOf(m_listItems.get(position).get("userType"));
        // Must run after the four fields above are set, because it copies id, loginName, nickName
        // and userType into a new map.
        listItemView.initVO();
        
        listItemView.position = position;
        
        // Clears the previous user's data first, so a recycled row whose new item has an empty id
        // is left with no avatar bundle.
        listItemView.pic_avatar.setData(null);
        
        if(listItemView.id != null && !listItemView.id.equals(""))
        {
            // A new bundle and click listener are made on each bind and replace the ones left on a
            // recycled row; the bundle is final because the listener captures it.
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
        
        // A missing relationFlag counts as "1" and shows the button. "2", "3" and "-1" hide the
        // button and show txt_friended. changeHasMade stores Integer 3 or 1, which String.valueOf
        // turns into "3" or "1".
        String relation;
        if(m_listItems.get(position).containsKey("relationFlag"))
        	relation=String.valueOf(m_listItems.get(position).get("relationFlag"));        
        else 
        	relation="1";
       
        listItemView.relation=relation;
        if (relation.equals("3") || relation.equals("-1")) {
        	listItemView.btn_friend.setVisibility(View.INVISIBLE);
        	listItemView.txt_friended.setVisibility(View.VISIBLE);
        } else {
        	if (relation.equals("2")) {
            	listItemView.btn_friend.setVisibility(View.INVISIBLE);
            	listItemView.txt_friended.setVisibility(View.VISIBLE);
        	} else {
            	listItemView.btn_friend.setVisibility(View.VISIBLE);
            	listItemView.txt_friended.setVisibility(View.INVISIBLE);
        	}
        }
		
		// The holder remembers the last URL it loaded, so rebinding a row with the same URL skips
		// the reload. For example, a row shown with "a" and then "a" loads once, and a change to
		// "b" loads again. A null URL always reloads, because s_avatarUrl then stays null.
		String avatarUrl=(String) m_listItems.get(position).get("avatar50");
		if(listItemView.s_avatarUrl==null || !listItemView.s_avatarUrl.equals(avatarUrl)) {
			listItemView.s_avatarUrl=avatarUrl;
			listItemView.pic_avatar.displayImage(listItemView.s_avatarUrl);
		}
        
		// Refreshed on every bind so the listener added at inflation time reads the current row's
		// userId.
		listItemView.btn_friend.setTag(listItemView.id);
		
		return convertView;
	}
	
	/**
	 * Reapplies the button and label state from the String stored under the item's "relation" key,
	 * found through the position of the holder's last bind. The view passed in must be a row built
	 * by getView, since its tag is cast to the holder.
	 */
	public void updateView(View v) {
		ListItemView listItemView = (ListItemView) v.getTag();
		
        String relation=(String) m_listItems.get(listItemView.position).get("relation");
        if (relation.equals("3") || relation.equals("-1")) {
        	listItemView.btn_friend.setVisibility(View.INVISIBLE);
        	listItemView.txt_friended.setVisibility(View.VISIBLE);
        } else {
        	if (relation.equals("2")) {
            	listItemView.btn_friend.setVisibility(View.INVISIBLE);
            	listItemView.txt_friended.setVisibility(View.VISIBLE);
            
            	if (listItemView.id != null && !listItemView.id.equals("")) {
                    Bundle bundle = new Bundle();
                    // In relation "2" the avatar data is replaced by a bundle holding only the
                    // nickname, in place of the followInfo bundle that getView sets.
                    bundle.putString("userName", listItemView.nickName);
            		listItemView.pic_avatar.setData(bundle);
            	}
        	} else {
            	listItemView.btn_friend.setVisibility(View.VISIBLE);
            	listItemView.txt_friended.setVisibility(View.INVISIBLE);        		
        	}
        }
	}
	
	/**
	 * Sets the last pressed row to made (3) or not made (1), in both the views and the matching
	 * item map, so later binds show the same state. An empty m_lastID updates only the views. Only
	 * the first item with that userId changes. A null hasMade throws on unboxing.
	 */
	public void changeHasMade(Boolean hasMade) {
		if (m_lastHolder != null) {
			// The views change only while the holder still shows the pressed user. If scrolling
			// has rebound it to another user, only the item map is updated, and the next bind
			// picks up the new state.
			if (m_lastID.equals(m_lastHolder.id)) {
				m_lastHolder.btn_friend.setVisibility(hasMade?View.INVISIBLE:View.VISIBLE);
				m_lastHolder.txt_friended.setVisibility(hasMade?View.VISIBLE:View.INVISIBLE);
			}
			
			if (m_lastID.equals("")) return;
			
			for(Map<String, Object> item:m_listItems)
        	{
        		// Both sides are compared as strings, so an item whose userId is stored as the
        		// Integer 42 matches an m_lastID of "42".
        		if(m_lastID.equals(String.valueOf(item.get("userId"))))
        		{
        			item.put("relationFlag", hasMade?3:1);
        			break;
        		}
        	}
		}
	}
	
	/**
	 * Changes only the given holder's views; the item map keeps its old relationFlag, so the next
	 * bind of that row shows the stored state again. A null hasMade throws on unboxing.
	 */
	public void changeHasMade(FriendFindFriendsAdapter.ListItemView v, Boolean hasMade) {
        v.btn_friend.setVisibility(hasMade?View.INVISIBLE:View.VISIBLE);
        v.txt_friended.setVisibility(hasMade?View.VISIBLE:View.INVISIBLE);
	}
	
    /**
     * Public so that callers of getLastHolder can name the type. Its fields are package-private
     * and are filled by getView.
     */
    public class ListItemView {
    	String id;
    	String s_avatarUrl;
    	
        String loginName;
        String nickName;
        String userType;
        
        TextView txt_id;
		ImageButton btn_friend;
		TextView txt_friended;
		TextView txt_description;
		UserImageView pic_avatar;
		RelativeLayout layout_body;
		
		String relation;
        /**
         * Small user map rebuilt by initVO on each bind and wrapped in the FollowInfo that the
         * avatar and the nickname click pass on.
         */
        Map<String, Object> vo;
        
    	/**
    	 * Position of the holder's most recent bind. updateView uses it to find the item.
    	 */
    	int position;
        
        public void initVO()
        {
        	vo=new HashMap<String,Object>();
        	vo.put("userId",id);
        	vo.put("loginName",loginName);
        	vo.put("nickName",nickName);
        	vo.put("userType",userType);
        }
    }
    
}

/*
 * Binds friend-message maps to list rows, showing the sender name, time, HTML prompt and avatar,
 * and shows confirm/refuse buttons only on friend requests. getView inflates a row once and keeps
 * a ListItemView holder in its tag, then rebinds reused rows from that holder. Each bind writes
 * the row's timestamp and sender id into the buttons' tags, so click listeners attached at
 * inflation act on the row currently shown. Clicks go through OperMsg to the FriendMessageFragment
 * given to setOperProxyer, which must be set before a button is pressed.
 */
package com.lorsanex.cloudread.module.Message.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.module.Message.dialog.FriendMessageFragment;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendMessageAdapter extends BaseAdapter{
    /**
     * Values of an item's "messageType"; only MESSAGETYPE_DEMAND is checked here, to show the
     * confirm/refuse controls.
     */
    public static final String MESSAGETYPE_DEMAND = "1";
    public static final String MESSAGETYPE_CONFIRM = "2";
    public static final String MESSAGETYPE_REFUSE = "3";
    
    private Context m_context;
    protected ICall m_cbProxyer;
    /**
     * Receiver of confirm/refuse actions; OperMsg casts it to FriendMessageFragment, so any other
     * type throws ClassCastException on click, and leaving it unset throws NullPointerException.
     */
    protected RequestListener m_requestProxyer;
    
    protected LayoutInflater m_listContainer; 
    protected List<Map<String, Object>> m_listItems;
    
    
    public void setOperProxyer(RequestListener proxyer) {
        this.m_requestProxyer = proxyer;
    }
    
    public void setCallbackProxyer(ICall proxyer) {
        this.m_cbProxyer = proxyer;
    }
    
    public FriendMessageAdapter(Context context) {
        this.m_context = context;
        this.m_listContainer = LayoutInflater.from(m_context);
    }
    
    public FriendMessageAdapter(Context context, List<Map<String, Object>> itemList) {
        this.m_context = context;
        this.m_listContainer = LayoutInflater.from(m_context);
        
        setItemList(itemList);
    }

    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return (m_listItems != null)? m_listItems.size() : 0 ;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Empties the list object that was passed in, so the caller's list loses its items too.
     */
    public void clear() {
        if (m_listItems != null) {
            m_listItems.clear();
        }
    }

    public Object getItem(int position) {
        return (m_listItems != null)? m_listItems.get(position) : null ;
    }
    
    public void setItemList(List<Map<String,Object>> list) {
        m_listItems = list;
    }
    
    public List<Map<String,Object>> getItemList() {
        return m_listItems;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;

        // Listeners are attached only when a row is first inflated; they read the row's data from
        // view tags set on each bind, so recycled rows act on their current item.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(m_context).inflate(R.layout.friend_message_item_new, null);
            listItemView.txt_time=(TextView)convertView.findViewById(R.id.txt_time);
            listItemView.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
            listItemView.txt_content=(TextView)convertView.findViewById(R.id.txt_content);
            listItemView.btn_confirm=(Button)convertView.findViewById(R.id.btn_confirm);
            listItemView.btn_refuse=(Button)convertView.findViewById(R.id.btn_refuse);
            listItemView.pic_avatar = (UserImageView)convertView.findViewById(R.id.FriendAvatar);
            listItemView.layout_control=(RelativeLayout)convertView.findViewById(R.id.layout_control);
            
            listItemView.btn_confirm.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The tag holds {timestamp, operUserId} for this row and is set near the end
                    // of getView.
                    String[] tagData = (String[])v.getTag();
                    OperMsg(tagData,true);
                }
            });
            
            listItemView.btn_refuse.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String[] tagData = (String[])v.getTag();
                    OperMsg(tagData,false);
                }
            });
            
            listItemView.pic_avatar.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String tag = (String)v.getTag();
                }
            });
            
            convertView.setTag(listItemView);
        }else{
            listItemView = (ListItemView)convertView.getTag();
        }
        // Each item map must hold String values for these keys, and "messageType" must be non-null
        // because toString is called on it.
        listItemView.txt_time.setText((String)m_listItems.get(position).get("timelineStr"));
        listItemView.txt_name.setText((String)m_listItems.get(position).get("operUserNickName"));
        listItemView.txt_content.setText(Html.fromHtml((String)m_listItems.get(position).get("prompt2")));
        listItemView.type=m_listItems.get(position).get("messageType").toString();
        listItemView.id=(String)m_listItems.get(position).get("timestamp");
        
        
        listItemView.nickName = (String)m_listItems.get(position).get("operUserNickName");
        listItemView.objId = (String)m_listItems.get(position).get("operUserId");
        
        // Must come after the nickName and objId assignments, because initVO copies their current
        // values into a new vo map.
        listItemView.initVO();
        
        // only friend requests show the confirm/refuse controls
        if (listItemView.type.equals(MESSAGETYPE_DEMAND)){
            listItemView.layout_control.setVisibility(View.VISIBLE);
            
        }else
        {
            listItemView.layout_control.setVisibility(View.GONE);
        }
        
        String avatarUrl = (String)(m_listItems.get(position).get("operUserAvatar"));
        
        listItemView.pic_avatar.displayImage(avatarUrl);
        // Rows with a null or empty timestamp skip setData, so no FollowInfo built from this row
        // reaches the avatar.
        if(listItemView.id != null && !listItemView.id.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("follower", true);
            FollowInfo info = new FollowInfo(listItemView.vo);
            bundle.putSerializable("followInfo", info);
            listItemView.pic_avatar.setData(bundle);
        }
        // A new array on each bind keeps each row's buttons tied to that row's values; index 0 is
        // the timestamp and index 1 the sender id, as OperMsg reads them.
        String[] tagData = new String[2];
        tagData[0] = listItemView.id;
        tagData[1] = listItemView.objId;
        
        listItemView.pic_avatar.setTag(listItemView.objId);
        listItemView.btn_confirm.setTag(tagData);
        listItemView.btn_refuse.setTag(tagData);
        
        return convertView;
    }
    
    /**
     * View holder kept in a row's tag; it caches the child views and the bound item's fields
     * between binds.
     */
    class ListItemView  {

        Button btn_confirm;
        Button btn_refuse;
        
        RelativeLayout layout_control;
        
        
        TextView txt_time;
        TextView txt_name;
        TextView txt_content;
        UserImageView pic_avatar;
        String type;
        
        String id;
        String nickName;
        String objId;
       Map<String, Object> vo;
       
       /**
        * Builds the userId/nickName map that getView wraps in a FollowInfo.
        */
       public void initVO() {
           this.vo = new HashMap<String, Object>();
           this.vo.put("userId", objId);
           this.vo.put("nickName", nickName);
       }
    }
    
    @Deprecated
    private void OperMsg(String userId, Boolean isConfirm){
    }
    
    
    /**
     * Passes the timestamp and sender id from the button tag, plus whether confirm or refuse was
     * pressed, to the fragment.
     */
    private void OperMsg(String[] tagData,Boolean isConfirm){
        ((FriendMessageFragment)m_requestProxyer).OperMsg(tagData[0],tagData[1], isConfirm);
    }

}

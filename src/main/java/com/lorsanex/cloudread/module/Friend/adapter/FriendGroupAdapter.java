/*
 * Backs a selectable list of groups in which each item map holds an "id", a "groupName" and a
 * Boolean "selected". Tapping a row flips its "selected" flag in the map and swaps the tick images
 * in place. When a dialog was given through setDialog, it also marks that FriendGroupDialog as
 * changed. getResult then gathers the ids of selected items. getView, selectIndex and getResult
 * all unbox "selected", so every item needs a non-null Boolean there.
 */
package com.lorsanex.cloudread.module.Friend.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.Friend.dialog.FriendGroupDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendGroupAdapter extends BaseAdapter{
	
	private Dialog m_dialog=null;
	
    private Context m_context = null;
    protected LayoutInflater m_listContainer = null;
    protected List<Map<String, Object>> m_listItems = null;
    
    /**
     * The dialog given here is later cast to FriendGroupDialog in the row click, so it must be of
     * that type.
     */
    public void setDialog(Dialog d) {
    	m_dialog = d;
    }
    
    /**
     * Read only in getResult, where it decides what an empty selection returns.
     */
    private Boolean m_defaultGroup = false;
    
    public FriendGroupAdapter(Activity context,  List<Map<String, Object>> itemList) {
	    m_context=context;
	    m_listContainer = LayoutInflater.from(m_context);
	    
	    setItemList(itemList);    	
    }
    
	public FriendGroupAdapter(Context context)
	{
	    m_context=context;
	    m_listContainer = LayoutInflater.from(m_context);
	}
    
    public void selectIndex(int index, Boolean selected) {
    	// Writes straight into the item map, so the list passed to setItemList sees the change
    	// too.
    	m_listItems.get(index).put("selected", selected);
    }
    
    public Boolean getSelectIndex(int index) {
    	return (Boolean) m_listItems.get(index).get("selected");
    }
    
    /**
     * Flips the stored flag, for example true to false. A missing or null "selected" throws on
     * unboxing.
     */
    public void selectIndex(int index) {
    	Boolean currentSelected = (Boolean) m_listItems.get(index).get("selected");
    	selectIndex(index, !currentSelected);
    }
	
	@Override
	public int getCount() {
		return m_listItems != null ? m_listItems.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return m_listItems != null ? m_listItems.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
    public void setItemList(List<Map<String, Object>> itemList) {		
    	m_listItems = itemList;
    }
    
    public List<Map<String, Object>> getItemList() {
		return m_listItems;
    }
	
    /**
     * Returns the ids of selected items in list order. For example, A true, B false and C true
     * give [A, C].
     */
    public ArrayList<String> getResult()
    {
    	ArrayList<String> result = new ArrayList<String>();
    	for (Map<String, Object> item: m_listItems) {
    		if (((Boolean) item.get("selected"))) {
    			result.add((String) item.get("id"));
    		}
    	}
    	
    	// When nothing is selected and m_defaultGroup is true, the result holds one fixed group
    	// name in place of being empty.
    	if (((result.size() == 0) && m_defaultGroup)) {
    		result.add("默认分组");
    	}
    	
    	return result;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if (convertView == null) {
        	listItemView = new ListItemView();        	
           	convertView = LayoutInflater.from(m_context).inflate(R.layout.friend_group_item, null);
           	
           	listItemView.content = (RelativeLayout)convertView.findViewById(R.id.group_select);
           	listItemView.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
           	listItemView.cb_selected = (CheckBox) convertView.findViewById(R.id.cb_selected);
           	listItemView.image_unselected = (ImageView) convertView.findViewById(R.id.pic_unselected);
           	listItemView.image_selected = (ImageView) convertView.findViewById(R.id.pic_selected);
 
           	// The listener is added once per inflated row and finds its item through the position
           	// tag set on every bind. It updates the images of the clicked row directly, without
           	// rebinding the list.
           	listItemView.content.setOnClickListener(new View.OnClickListener(){
    	    		@Override
    	    		public void onClick(View v) {
    	    			if (v == null) return;
    	    			// The dialog is marked changed before the tag check, so it is flagged even
    	    			// when the row has no position tag.
    	    			if (m_dialog != null) ((FriendGroupDialog) m_dialog).setChanged(true);
    	    			
    					if (v.getTag() != null) {
    						FriendGroupAdapter.this.selectIndex((Integer) v.getTag());
    						
        					Boolean selected = FriendGroupAdapter.this.getSelectIndex((Integer) v.getTag());

        					// v is the tapped content layout, so findViewById finds the tick
        					// images inside that row only.
        					v.findViewById(R.id.pic_selected).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            				v.findViewById(R.id.pic_unselected).setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
    					}
    				}
            	});
           	
        	convertView.setTag(listItemView);
        } else {
        	listItemView = (ListItemView) convertView.getTag();
        }
        
        listItemView.id = (String) m_listItems.get(position).get("id");

        listItemView.txt_name.setText((String) m_listItems.get(position).get("groupName"));
        Boolean selected = (Boolean) m_listItems.get(position).get("selected");
        // The checkbox and the two images are both set from the same stored flag, so a recycled
        // row shows the state of its new item.
        listItemView.cb_selected.setChecked(selected);
        listItemView.setSelected(selected);
        
        listItemView.cb_selected.setTag(position);
        listItemView.content.setTag(position);

		return convertView;
	}
	
	class ListItemView {
		String id;        
		RelativeLayout content;
        TextView txt_name;
        CheckBox cb_selected;
        ImageView image_selected;
        ImageView image_unselected;

        /**
         * Shows exactly one of the two images, the selected one when the flag is true.
         */
        void setSelected(Boolean selected) {
			image_unselected.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
			image_selected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

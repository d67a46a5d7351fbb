/*
 * Binds a list of FollowInfo items to rows that each show one PortalWeiboView, reusing row views
 * through a view holder. The adapter holds the caller's list itself rather than a copy. The
 * current topic and callback proxy are applied to a row only when that row is first inflated.
 */
package com.lorsanex.cloudread.module.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.weibo.dialog.PortalWeiboView;
import com.lorsanex.cloudread.request.RequestListener;

import java.util.List;

public class FriendAtMeAdapter extends BaseAdapter{
	protected LayoutInflater					m_listContainer;				//视图容器
	protected List<FollowInfo>					m_listItems;					//数据集合
	protected RequestListener		m_requestProxyer;				//操作代理者
	protected ICall							m_cbProxyer;					//回调代理者	
	/**
	 * Read only when a row is created, so setCurrentTopic and setCallbackProxyer must be called
	 * before the list first draws if they are to reach every row.
	 */
	protected String m_currentTopic;
	
	public void setCurrentTopic(String currentTopic){
		m_currentTopic = currentTopic;
	}
	
	public void setOperProxyer(RequestListener operProxyer) {
		m_requestProxyer = operProxyer;
	}
	
	public void setCallbackProxyer(ICall cbProxyer) {
		m_cbProxyer = cbProxyer;
	}
	
	private Context m_context;
	public FriendAtMeAdapter(Context context){
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);
	}
	
	public FriendAtMeAdapter(Context context, List<FollowInfo> itemList){
		m_context = context;
		m_listContainer = LayoutInflater.from(m_context);
		setItemList(itemList);
	}
	
	/**
	 * A null list reports zero rows, which also keeps getView from reading the null list.
	 */
	public int getCount() {
		return m_listItems!=null ? m_listItems.size() : 0;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the caller's own list, because setItemList keeps that reference; a null list is left
	 * alone.
	 */
	public void clear(){
		if(m_listItems!=null)
			m_listItems.clear();
	}
	
	public Object getItem(int position) {
		return m_listItems!=null ? m_listItems.get(position) : null;
	}
	
	public void setItemList(List<FollowInfo> itemList){
		m_listItems = itemList;
	}
	
	public List<FollowInfo> getItemList(){
		return m_listItems;
	}
	
	class ListItemView{
		PortalWeiboView m_weiboView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.list_item_mblog, null);
			listItemView.m_weiboView = (PortalWeiboView)convertView.findViewById(R.id.portalWeiboView1);
			listItemView.m_weiboView.setAvatarClickable(true);
			listItemView.m_weiboView.setCallbackProxy(m_cbProxyer);
			// The topic is ignored in three spellings; for the topic news these are news, #news#
			// and #news# with a trailing space.
			listItemView.m_weiboView.addTopicIgnore(m_currentTopic);
			listItemView.m_weiboView.addTopicIgnore("#"+m_currentTopic+"#");
			listItemView.m_weiboView.addTopicIgnore("#"+m_currentTopic+"# ");
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.m_weiboView.update(m_listItems.get(position));
		return convertView;
	}
}

/*
 * Keeps one shared, in-memory set of followed-user records for a host user, keyed by userId,
 * loaded from MyAttentionHelper and written back through it. setHostId must be called before
 * initBaseData, which loads the map and builds a list of the same records sorted by createTime,
 * newest first. Incoming changes are merged into the map and the list is rebuilt. The list is then
 * handed out in pages. inputChangeData and both outputBaseData overloads do nothing or return -1
 * until initBaseData has run. deleteData drops a record from the map and raises the dirty flag
 * instead of rebuilding the list.
 */
package com.lorsanex.cloudread.module.Friend.adapter;

import android.content.Context;

import com.lorsanex.cloudread.db.MyAttentionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttentionProcessor {
	/**
	 * The first Context passed to getInstance is kept for the life of the singleton; later
	 * callers' contexts are ignored.
	 */
	private static MyAttentionProcessor m_instance;
	private Context m_context;
	
	/**
	 * Static and -1 until a sized page request succeeds; the one-argument getMyAttentionDataByPage
	 * reuses it.
	 */
	private static int m_lastPageSize=-1;
	private HashMap<String,Map<String,Object>> m_attentionDataMap;
	private List<Map<String,Object>> m_attentionDataList;
	private String m_hostId;
	
	private Boolean m_inited=false;
	private Boolean m_dirty = false;
	
	public MyAttentionProcessor(Context context){
		m_context=context;
	}
	public synchronized static MyAttentionProcessor getInstance(Context context){
		if(m_instance==null){
			m_instance=new MyAttentionProcessor(context);
		}
		return m_instance;
	}
	
	public void setDirty(Boolean dirty){
		m_dirty=dirty;
	}
	
	public Boolean getDirty(){
		return m_dirty;
	}
	
	public void setHostId(String hostId){
		this.m_hostId=hostId;
	}
	// 初始化基础数据
	public void initBaseData(){
		m_attentionDataMap=new HashMap<String,Map<String,Object>>();
		MyAttentionHelper daoHelper=new MyAttentionHelper(m_context);
		daoHelper.open();
		// Replaces the empty map created above with whatever the helper returns for m_hostId.
		m_attentionDataMap=daoHelper.getMyAttentionMap(m_hostId);
		daoHelper.close();
		m_inited=true;
		updateDataList();
	}
	// 合并输入数据
	public void inputChangeData(List<Map<String,Object>> changes){
		if(m_inited){
			if(changes!=null){
				for(Map<String,Object> changeData:changes){
					String userId=(String)changeData.get("userId");
					// An incoming record replaces the cached one unless both carry a contentId and
					// the two are equal. For example, cached contentId "a" and incoming "a" are
					// skipped, while incoming "b" or a record without contentId is stored.
					if(m_attentionDataMap.containsKey(userId)){
						Map<String,Object> lastData = m_attentionDataMap.get(userId);
						if(lastData.containsKey("contentId")&&changeData.containsKey("contentId")){
							if(lastData.get("contentId").equals(changeData.get("contentId"))){
								continue;
							}else{
								m_attentionDataMap.put(userId, changeData);
							}
						}else{
							m_attentionDataMap.put(userId, changeData);
						}
						
					}else{
						m_attentionDataMap.put(userId, changeData);
					}
				}
			}	
			// The list is rebuilt even when changes is null, so it always reflects the map after
			// this call.
			updateDataList();
	}
	}
	private void updateDataList(){
		// The list holds the same record objects as the map, so in-place edits such as
		// changeSimgleData's putAll show up in both.
		m_attentionDataList=new ArrayList<Map<String,Object>>(m_attentionDataMap.values());
		m_dirty=false;	// the list matches the map again, so the feed need not reload for it
		
		SortList<Map<String,Object>> list = new SortList<Map<String,Object>>();  
		// Values are compared by their toString text, with the greatest text first.
		list.Sort(m_attentionDataList,"createTime","desc");
	}
	// 更新数据库数据
	public long outputBaseData(){
		return outputBaseData(m_attentionDataMap);
	}
	private long outputBaseData(HashMap<String,Map<String,Object>> datas){
		long result=-1;
		// Returns -1 before initBaseData; otherwise returns whatever insertMyAttentions returns.
		if(!m_inited)
			return -1;	//invalid
		// 更新数据库数据
		MyAttentionHelper daoHelper=new MyAttentionHelper(m_context);
		daoHelper.open();
		result=daoHelper.insertMyAttentions(m_hostId, datas);
		daoHelper.close();
		return result;
	}
	
	public void changeSimgleData(String userId, Map<String,Object> changes){
		if(m_attentionDataMap.keySet().contains(userId)){
			Map<String,Object> data=m_attentionDataMap.get(userId);
			// Merges the changes into the cached record in place, then writes only that one record
			// to the database.
			data.putAll(changes);
			HashMap<String,Map<String,Object>> changedData=new HashMap<String, Map<String,Object>>();
			changedData.put(userId, data);
			outputBaseData(changedData);			// 更新数据库
		}
		hasNew();
	}
	
	public void deleteData(String userId){
		if(m_attentionDataMap.keySet().contains(userId)&&m_inited){
			MyAttentionHelper daoHelper=new MyAttentionHelper(m_context);
			daoHelper.open();
			Boolean result = daoHelper.delete(m_hostId, userId);
			// The map entry is removed only when the database delete reports success.
			if(result){
			 m_attentionDataMap.remove(userId);
			 setDirty(true);
			}
			daoHelper.close();
		}
	}
	
	public List<Map<String,Object>> getMyAttentionDataByPage(int pageNum, int pageSize){
		// pageNum starts at 1. With pageSize 10 and 15 records, page 2 gives start 10 and end 20,
		// which is clipped to 15 and returns 5 records. Page 3 has start 20 and returns null, and
		// start equal to the size returns an empty list.
		int start=pageSize*(pageNum-1);
		int end=start+pageSize;
		if(start<=m_attentionDataList.size()) {
			if(end>m_attentionDataList.size()){
				end=m_attentionDataList.size();
			}
			
			List<Map<String,Object>> page=new ArrayList<Map<String,Object>>();
			for(int i=start;i<end;i++){
				page.add(m_attentionDataList.get(i));
			}
			m_lastPageSize=pageSize;
			return page;
		} else {
				return null;
		}
		
	}
	
	public List<Map<String,Object>> getMyAttentionDataByPage(int pageNum){
		// Returns null until a sized page request has recorded a page size.
		if(m_lastPageSize>0){
			return getMyAttentionDataByPage(pageNum,m_lastPageSize);
		}
		return null;
	}
	
	// 没有"readed"或其值为"false"的条目视为新数据
	public Boolean hasNew(){
		if(m_attentionDataList==null||m_attentionDataList.size()==0) return false;
		for(Map<String,Object> data:m_attentionDataList){
			if(!data.containsKey("readed")||data.get("readed").equals("false")){
				return true;
			}
		}
		return false;
	}

	public class SortList<E> {  
	  
	    /**
	     * For Map elements the comparator calls get(method) reflectively; other elements get a
	     * call to the no-argument method named by method. "desc" swaps the operands. Any
	     * reflection failure is printed and the pair compares as equal (0).
	     */
	    public void Sort(List<E> list, final String method, final String sort) {  
	    	      
	        Collections.sort(list, new Comparator() {  
	            public int compare(Object a, Object b) {  
	                int ret = 0;  
	                try {  
	                    if(a instanceof Map && b instanceof Map){
	                    	Method m1 = ((Map)a).getClass().getMethod("get", Object.class);  
	                        Method m2 = ((Map)b).getClass().getMethod("get", Object.class); 
	                        
	                        if(sort != null && "desc".equals(sort)){ // 倒序  
		                        ret = m2.invoke(b,method).toString().compareTo(m1.invoke(a,method).toString());  
		                    }else{ // 正序  
		                        ret = m1.invoke(a, method).toString().compareTo(m2.invoke(b, method).toString());  
		                    }
	                    }else{
	                    	Class[] argsClass = new Class[0];
		                    Object[] argsList = new Object[0];
		                    Method m1 = a.getClass().getMethod(method,argsClass);  
		                    Method m2 = b.getClass().getMethod(method,argsClass);  
		                    
		                    if(sort != null && "desc".equals(sort)){ // 倒序  
		                        ret = m2.invoke(b,argsList).toString().compareTo(m1.invoke(a,argsList).toString());  
		                    }else{ // 正序  
		                        ret = m1.invoke(a, argsList).toString().compareTo(m2.invoke(b, argsList).toString());  
		                    }
	                    }
	                } catch (NoSuchMethodException ne) {  
	                    System.out.println(ne);  
	                } catch (IllegalAccessException ie) {  
	                    System.out.println(ie);  
	                } catch (InvocationTargetException it) {  
	                    System.out.println(it);  
	                }  
	                return ret;  
	            }  
	        });  
	    }  
	}  
}

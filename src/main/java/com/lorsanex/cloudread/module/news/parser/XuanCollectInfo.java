/*
 * Extends NewsInfo with collection metadata and offers a static helper that removes repeated
 * entries from a collection list by news id.
 */
package com.lorsanex.cloudread.module.news.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 		“个人收藏”类，继承NewsInfo
 * 		增加两组属性，isLocal实现非登陆状态的个人收藏
 * 		collectDate 收藏时间   collectId 收藏Id
 */
public class XuanCollectInfo extends NewsInfo
{
	private static final long serialVersionUID = 1L;
	private Boolean isLocal=true;	//	是否为本地收藏
	private String  collectDate="";	//	收藏时间
	private String  collectId="";	//	收藏id
	private String  contentType;
	
	public Boolean getIsLocal() {
		return isLocal;
	}
	public void setIsLocal(Boolean isLocal) {
		this.isLocal = isLocal;
	}
	public String getCollectDate() {
		return collectDate;
	}
	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}
	public String getCollectId() {
		return collectId;
	}
	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * 收藏列表去重
	 */
	public static List<XuanCollectInfo> removeDuplicate(List<XuanCollectInfo> list) {
		// The first entry per newsId wins and input order is kept, so ids 7, 9, 7 give 7, 9. A
		// null or empty list returns a new empty list, and a null element throws at getNewsId.
		List<XuanCollectInfo> result = new ArrayList<XuanCollectInfo>();
		
		// A hash set gives constant-time id checks; null ids are allowed and count as one id.
		HashSet<String> seenIds=new HashSet<String>();
		if(list!=null && list.size()>0){
			for(XuanCollectInfo info : list){
				if(!seenIds.contains(info.getNewsId())){
					seenIds.add(info.getNewsId());
					result.add(info);
				}
			}
		}
		return result;
	}
	
}

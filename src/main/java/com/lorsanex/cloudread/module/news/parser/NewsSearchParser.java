/*
 * Parses a news search response. Four top-level strings are copied onto a NewsSearch, and each
 * element of the required list array is parsed with NewsInfoParser, in order, into its search
 * list.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻查询解析器
 */
public class NewsSearchParser extends AbstractParser<NewsSearch> {
	private static final boolean DEBUG = false;
	
	@Override
	protected NewsSearch parseInner(String jsonString) throws JSONException,
			IOException, BaseException, ParseException {
		 JSONObject object = new JSONObject(jsonString);
		 NewsSearch newsSearchObj = new NewsSearch();
	     ArrayList<NewsInfo> newsInfoList=new ArrayList<NewsInfo>();
	     String siteId=getString(object, "siteId");
	     String pageNum=getString(object, "pageNum");
	     String trsflag=getString(object, "trsflag");
	     String channelId=getString(object, "channelId");
	     // Unlike the getString reads above, getJSONArray throws JSONException if list is absent
	     // or not an array. An empty array gives an empty result list.
	     JSONArray jsonArray = object.getJSONArray("list");
	     for(int i=0;i<jsonArray.length();i++){
	    	 String js = jsonArray.getString(i);
	    	 NewsInfo newsInfo = new NewsInfoParser().parse(js);
			 newsInfoList.add(newsInfo);
	     }
		 
	     newsSearchObj.setSiteId(siteId);
	     newsSearchObj.setPageNum(pageNum);
	     newsSearchObj.setTrsflag(trsflag);
	     newsSearchObj.setChannelId(channelId);
	     newsSearchObj.setSearchList(newsInfoList);
		return newsSearchObj;
	}

}

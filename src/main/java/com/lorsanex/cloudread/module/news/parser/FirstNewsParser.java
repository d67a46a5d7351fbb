/*
 * Parses the home page response into a FirstNewsMessage. Each element of "list" is passed as text
 * to a new NewsInfoParser and tagged with banner type "1". Only the first "banner" element is
 * parsed, and it is tagged "0". Both raw arrays are stored beside the parsed results.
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
 * 首页消息 解析类
 * 
 */
public class FirstNewsParser extends AbstractParser<FirstNewsMessage>{
	private static final boolean DEBUG = false;

	@Override
	public FirstNewsMessage parseInner(String response)
			throws JSONException, IOException, BaseException, ParseException {
		
		JSONObject json = new JSONObject(response);
		FirstNewsMessage firstNewsInfo  = new FirstNewsMessage();
		
		// The "list" key is optional. Without it, the news list stays the empty default and the
		// raw list stays null.
		if (json.has("list")) {
			JSONArray firstNewsArray = json.getJSONArray("list");
			ArrayList<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
			firstNewsInfo.setFirstNewsList(firstNewsArray);
			int size = firstNewsArray.length();
			for (int i = 0; i < size; i++) {
			    // getString turns the element, usually an object, back into JSON text so that
			    // NewsInfoParser can parse it on its own.
			    String jsonString =firstNewsArray.getString(i);
			    NewsInfo newsInfo = new NewsInfoParser().parse(jsonString);
			    // A banner type of "1" marks regular list news, while "0" is used below for the
			    // banner item.
			    newsInfo.setBannerType("1");
				newsInfos.add(newsInfo);
			}
			firstNewsInfo.setmNewsInfos(newsInfos );
		}

		firstNewsInfo.setChannelId(getString(json,"channelId"));
		firstNewsInfo.setSiteId(getString(json,"siteId"));
		if (json.has("banner")) {
			JSONArray bannerArray = json.getJSONArray("banner");
			NewsInfo  bannerNewsInfo = new NewsInfo();
			firstNewsInfo.setBannerArray(bannerArray);
			// Banner elements after index 0 are kept only in the raw array. An empty array leaves
			// mBannerNewsInfo null, and the placeholder NewsInfo built above is then discarded.
			if(bannerArray.length()>0 ){
				String jsonString =bannerArray.getString(0);
				bannerNewsInfo= new NewsInfoParser().parse(jsonString);
				bannerNewsInfo.setBannerType("0");
				firstNewsInfo.setmBannerNewsInfo(bannerNewsInfo);
			 }
		}

		return  firstNewsInfo;
	}
}

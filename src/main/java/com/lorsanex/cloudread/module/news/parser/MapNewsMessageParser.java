/*
 * Parses a map news response into a MapNewsMessage. It reads the id, picture URL, WeChat URL, a
 * timeline flag and an optional time scale. It also flattens the nested "contents" groups into one
 * list of MapNewsInfo, keeping group order and item order. parseContents walks the groups, and
 * getInfoList parses each group's "content" items with MapNewsInfoParser.
 */
package com.lorsanex.cloudread.module.news.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图新闻消息的解析类
 * 
 */
public class MapNewsMessageParser extends AbstractParser<MapNewsMessage> {
	@Override
	protected MapNewsMessage parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONObject json = new JSONObject(response);
		MapNewsMessage msg = new MapNewsMessage();
		String timeScale = getString(json, "timeScale");
		String hasTimeline =  getString(json, "hasTimeline");
		msg.setId(getString(json, "id"));
		msg.setPicUrl(getString(json, "picUrl"));
		msg.setInfoList(parseContents(json));
		msg.setWeixinurl(getString(json, "weixinurl"));
		// Only the exact text "true" sets the flag. Values such as "TRUE", "1" or "" all give
		// false.
		if (hasTimeline.equals("true")) {
		   msg.setHasTimeline(true);
		}else{
			msg.setHasTimeline(false);
		}
		// An empty time scale leaves the message's default untouched. Text that is not a number
		// makes Integer.valueOf throw NumberFormatException.
		if(!TextUtils.isEmpty(timeScale)){
			msg.setTimeScale(Integer.valueOf(timeScale));
		}
		return msg;
	}

	/**
	 * Flattens the groups in order. For example, contents [{content:[a,b]},{content:[c]}] gives
	 * [a,b,c]. A missing or empty "contents" returns an empty list, never null.
	 */
	private List<MapNewsInfo> parseContents(JSONObject json)
			throws JSONException, ParseException, RedirectsException,
			BaseException {
		JSONArray array = json.optJSONArray("contents");
		List<MapNewsInfo> list = new ArrayList<MapNewsInfo>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws JSONException if a group element is not an object, and that
				// aborts the whole parse.
				JSONObject group = array.getJSONObject(i);
				List<MapNewsInfo> groupInfos = getInfoList(group);
				list.addAll(groupInfos);
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Parses one group's "content" array. A group without that key, or with an empty array, adds
	 * nothing.
	 */
	private List<MapNewsInfo> getInfoList(JSONObject json)
			throws JSONException, ParseException, RedirectsException,
			BaseException {
		JSONArray content = json.optJSONArray("content");
		List<MapNewsInfo> list = new ArrayList<MapNewsInfo>();
		if (content != null && content.length() > 0) {
			for (int i = 0; i < content.length(); i++) {
				String itemJson = content.getString(i);
				MapNewsInfo mapNewsInfo = new MapNewsInfoParser().parse(itemJson);
				list.add(mapNewsInfo);
			}
			return list;
		} else {
			return list;
		}

	}

}

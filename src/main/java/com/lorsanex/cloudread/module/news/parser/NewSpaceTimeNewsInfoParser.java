/*
 * Parses one space-time news item into a NewsInfo by mapping short keys onto NewsInfo fields.
 * "type" fills typeId, "image" fills titleImg and "time" fills timeline.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时空新闻解析类
 */
public class NewSpaceTimeNewsInfoParser extends AbstractParser<NewsInfo> {
	private static final boolean DEBUG = false;

	@Override
	public NewsInfo parseInner(String jsonString) throws JSONException,
			IOException, BaseException, ParseException {

		JSONObject json = new JSONObject(jsonString);

		NewsInfo newsInfo = new NewsInfo();

		// Any exception thrown while reading "id" is dropped. The item is still built, with newsId
		// left unset, and the remaining fields are read as usual.
		try {
			newsInfo.setNewsId(getString(json, "id"));
		} catch (Exception e) {
		}
		newsInfo.setTypeId(getString(json, "type"));
		newsInfo.setTitleImg(getString(json, "image"));
		newsInfo.setUrl(getString(json, "url"));
		newsInfo.setTitle(getString(json, "title"));
		newsInfo.setTimeline(getString(json, "time"));

		return newsInfo;
	}

}

/*
 * Turns one map-marker news item's JSON into a MapNewsInfo. The "lng" and "lat" strings become
 * doubles wrapped in a MarkerData, and the other text fields are copied across with some renamed
 * keys.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.mapnews.MarkerData;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图标注新闻的解析类
 */
public class MapNewsInfoParser extends AbstractParser<MapNewsInfo> {

	@Override
	protected MapNewsInfo parseInner(String jsonString)
			throws JSONException, IOException, BaseException, ParseException {
		JSONObject json = new JSONObject(jsonString);
		MapNewsInfo info = new MapNewsInfo();
		// If "lng" or "lat" is not numeric text, Double.parseDouble throws NumberFormatException
		// and the whole item fails. The same happens on empty text.
		double longitude = Double.parseDouble(getString(json, "lng"));
		double latitude = Double.parseDouble(getString(json, "lat"));

		// MarkerData takes longitude first and then latitude, which is the reverse of the usual
		// "lat, lng" order.
		MarkerData markerData = new MarkerData(longitude, latitude);
		info.setTitle(getString(json, "title"));
		info.setDesc(getString(json, "desc"));
		info.setTypeData(getString(json, "typeData"));
		info.setTypeData2(getString(json, "typeData2"));
		info.setUrl(getString(json, "url"));
		// The key names differ here: "timeStart" fills date, and the lowercase "weixinUrl" fills
		// weiXinUrl.
		info.setDate(getString(json, "timeStart"));
		info.setLocusName(getString(json, "locusName"));
		info.setWeiXinUrl(getString(json, "weixinUrl"));
		info.setVideoCover(getString(json, "videoCover"));
		info.setImgSize(getString(json, "imgSize"));
		info.setImgSize2(getString(json, "imgSize2"));
		info.setType(getString(json, "type"));
		info.setMarkerData(markerData);
		return info;
	}

}

/*
 * Turns a JSON reply into a XuanGroup. Code, message and count are read from the top level, and
 * each object in the content array becomes a XuanGroupInfo with its groupName and groupFlag, in
 * array order.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XuanGroupParser extends AbstractParser<XuanGroup>{

	private static final boolean DEBUG = false;

	@Override
	protected XuanGroup parseInner(String jsonString) throws JSONException,
			IOException, BaseException, ParseException {
		XuanGroup xuanGroup = new XuanGroup();
		JSONObject json = new JSONObject(jsonString);
		xuanGroup.setCode(getString(json, "code"));
		xuanGroup.setMessage(getString(json, "message"));
		xuanGroup.setCount(getInt(json, "count"));
		
		// getJSONArray throws a JSONException when content is missing or not an array; an empty
		// array yields an empty item list.
		JSONArray jsonArray = json.getJSONArray("content");
		int size = jsonArray.length();
		JSONObject jObject = null;

		ArrayList<XuanGroupInfo> xuanGroupInfos = new ArrayList<XuanGroupInfo>();

		for (int i = 0; i < size; i++) {
			jObject = jsonArray.getJSONObject(i);
			XuanGroupInfo xuanGroupInfo = new XuanGroupInfo();

			xuanGroupInfo.setGroupName(getString(jObject, "groupName"));
			xuanGroupInfo.setGroupFlag(getString(jObject, "groupFlag"));

			xuanGroupInfos.add(xuanGroupInfo);
		}

		xuanGroup.setItemlist(xuanGroupInfos);
		
		return xuanGroup;
	}

}

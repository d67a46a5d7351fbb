/*
 * Parses a top-level JSON array of app entries into an AppInfos holding one AppInfo per element,
 * in array order. Each field is read with the inherited getString helper.
 */
package com.lorsanex.cloudread.module.setting;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoParser extends AbstractParser<AppInfos>{

	@Override
	protected AppInfos parseInner(String jsonString) throws JSONException,
			IOException, BaseException, ParseException {
		AppInfos data = new AppInfos();
		// The response must be an array. An empty array yields an AppInfos with an empty list, and
		// any element that is not an object makes getJSONObject throw JSONException.
		JSONArray jArray = new JSONArray(jsonString);
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		for(int i=0;i<jArray.length();i++){
			JSONObject jObject = jArray.getJSONObject(i);
			AppInfo info = new AppInfo();
			info.setId(getString(jObject,"id"));
			info.setIcon(getString(jObject,"icon"));
			info.setName(getString(jObject,"name"));
			info.setDes(getString(jObject,"des"));
			// JSON keys differ from the setter names here: androidUrl, package and startActivity
			// feed andUrl, packageName and startAct.
			info.setAndUrl(getString(jObject,"androidUrl"));
			info.setIosUrl(getString(jObject,"iosUrl"));
			info.setPackageName(getString(jObject,"package"));
			info.setStartAct(getString(jObject,"startActivity"));
			list.add(info);
		}
		data.setList(list);
		return data;
	}

}

/*
 * Turns a JSON array of industries into an IndustryInfo. Each industry has a code, a name and an
 * optional sub array of the same shape. The result holds the parent codes in input order, a
 * code-to-name map for parents and one for children, and each parent's list of child codes.
 */
package com.lorsanex.cloudread.application;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryParser extends AbstractParser<IndustryInfo> {
	
private static final boolean DEBUG = false;
	
	@Override
	public IndustryInfo parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONArray jsonArray = new JSONArray(response);
		IndustryInfo industryInfo = new IndustryInfo();
		List<String> parent_codes = new ArrayList<String>();
		Map<String,String> parent = new HashMap<String,String>();
		Map<String,List<String>> child_codes = new HashMap<String,List<String>>();
		Map<String,String> child = new HashMap<String,String>();
		
		// A repeated parent code keeps its last name in parent but appears twice in parent_codes.
		// Its later child list also replaces the earlier one.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String parent_code = getString(jsonObject, "code");
			String parent_name = getString(jsonObject, "name");
			parent.put(parent_code, parent_name);
			parent_codes.add(parent_code);
			// Parents whose "sub" value getString reports as empty get no entry in child_codes, so
			// callers must allow a missing key.
			if (!TextUtils.isEmpty(getString(jsonObject, "sub"))){
				JSONArray sub = jsonObject.getJSONArray("sub");
				List<String> sub_codes = new ArrayList<String>();
				for (int j = 0;j < sub.length(); j++) {
					JSONObject jsonO = sub.getJSONObject(j);
					String sub_code = getString(jsonO, "code");
					String sub_name = getString(jsonO, "name");
					// child is one flat map across all parents, so a sub code found under two
					// parents keeps the last name seen.
					child.put(sub_code, sub_name);
					sub_codes.add(sub_code);
				}
				child_codes.put(parent_code, sub_codes);
			}
		}
		industryInfo.setParentCodes(parent_codes);
		industryInfo.setParent(parent);
		industryInfo.setChildCodes(child_codes);
		industryInfo.setChild(child);
		return industryInfo;
	}

}

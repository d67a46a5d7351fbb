/*
 * Turns a JSON array of objects into a LocationInfo holding parent codes, parent names, child
 * codes for each parent and child names. Each parent value is read as a nested JSON object. Its
 * keys are either in the same name_code form or a bare name whose value is the code.
 */
package com.lorsanex.cloudread.application;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser extends AbstractParser<LocationInfo> {

	private static final boolean DEBUG = false;
	
	@Override
	public LocationInfo parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONArray jsonArray = new JSONArray(response);
		LocationInfo locationInfo = new LocationInfo();
		List<String> parent_codes = new ArrayList<String>();
		Map<String,String> parent = new HashMap<String, String>();
		Map<String,List<String>> child_codes = new HashMap<String,List<String>>();
		Map<String,String> child = new HashMap<String, String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Iterator<String> strings = jsonObject.keys();
			while (strings.hasNext()) {
				String parent_name = strings.next();
				// keys have the form "name_code"
				String[]  parent_parts = parent_name.split("_");
				if (parent_parts.length < 2) {
					continue;
				}
				parent.put(parent_parts[1],parent_parts[0]);
				parent_codes.add(parent_parts[1]);
				JSONObject location = new JSONObject(getString(jsonObject, parent_name));
				Iterator<String> sonStrings = location.keys();
				List<String> sub_codes = new ArrayList<String>();
				while (sonStrings.hasNext()) {
					String sub_name = sonStrings.next();
					String[]  sub_parts = sub_name.split("_");
					if (sub_parts.length < 2) {
						String subValue = getString(location, sub_name);
						child.put(subValue, sub_name);
						// A bare-name child whose code equals the parent's code goes first. Under
						// parent "A_10", children {"B":"11","A":"10"} give the sub codes [10, 11].
						if (parent_parts[1].equals(subValue)) {
							sub_codes.add(0,subValue);
						}else {
							sub_codes.add(subValue);
						}
					}else {
						child.put(sub_parts[1], sub_parts[0]);
						sub_codes.add(sub_parts[1]);
					} 
					// The same list is put again for each child, so the entry ends up holding the
					// full list. A parent with no children gets no entry.
					child_codes.put(parent_parts[1],sub_codes);
				}
			}
		}
		locationInfo.setParentCodes(parent_codes);
		locationInfo.setParent(parent);
		locationInfo.setChildCodes(child_codes);
		locationInfo.setChild(child);
		return locationInfo;
	}

}

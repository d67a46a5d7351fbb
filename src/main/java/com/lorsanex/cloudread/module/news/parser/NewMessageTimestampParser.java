package com.lorsanex.cloudread.module.news.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONObject;

/**
 * Reads the "content" object of an already parsed JSON response and copies its "attennst" and
 * "xwqnst" strings into a NewMessageTimestamp. Empty values are replaced by "0".
 */
public class NewMessageTimestampParser extends AbsJsonParser<NewMessageTimestamp>{

	@Override
	public NewMessageTimestamp parser(JSONObject jsonObj) throws Exception {
		NewMessageTimestamp  newMessageTimestamp = new NewMessageTimestamp();
		// getJSONObject and getString throw JSONException if "content" or either key is missing,
		// so the parse fails instead of giving partial timestamps.
		JSONObject content = jsonObj.getJSONObject("content");
		newMessageTimestamp.setAttennst(dealLongString(content.getString("attennst")));
		newMessageTimestamp.setXwqnst(dealLongString(content.getString("xwqnst")));
		return newMessageTimestamp;
	}
	
	/**
	 * Empty text becomes "0", so callers always get a string they can treat as a number. For
	 * example, "" becomes "0" and "1500" stays "1500".
	 */
	private String dealLongString(String value){
		if (TextUtils.isEmpty(value)){
			return "0";
		}else{
			return value;
		}
	}

}

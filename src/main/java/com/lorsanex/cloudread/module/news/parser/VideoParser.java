/*
 * Parses a response whose top-level object holds a list array and wraps that array, unparsed, in a
 * Videos object; code is left unset.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser extends AbstractParser<Videos> {
	private static final boolean DEBUG = false;

	@Override
	protected Videos parseInner(String response) throws JSONException, IOException,
			BaseException, ParseException {
		Videos videos=new Videos();
		JSONObject jsonObject=new JSONObject(response);
		// getJSONArray throws JSONException when list is absent or not an array, so such a
		// response fails to parse instead of producing an empty Videos.
		JSONArray jsonArray=jsonObject.getJSONArray("list");
		videos.setVideoList(jsonArray);
		return videos;
	}
}

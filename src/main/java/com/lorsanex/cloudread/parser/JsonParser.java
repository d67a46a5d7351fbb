/*
 * Maps a response object's code, content and message into a BaseResponse; getInt and getString
 * throw JSONException if any of the three fields is missing.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.module.album.BaseResponse;
import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONObject;

public class JsonParser extends AbsJsonParser<BaseResponse> {

	@Override
	public BaseResponse parser(JSONObject obj) throws Exception {
		BaseResponse resp = new BaseResponse();
		resp.setmCode(obj.getInt("code"));
		resp.setmContent(obj.getString("content"));
		resp.setmMessage(obj.getString("message"));
		return resp;
	}

	
}

/*
 * Turns a push payload JSON object into a PushInfo by copying four single-letter keys into its
 * fields. It overrides AbstractParser.parseInner and reads each key with the inherited getString
 * helper.
 */
package com.lorsanex.cloudread.module.push;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfoParser extends AbstractParser<PushInfo>{

	@Override
	public PushInfo parseInner(String jsonString) throws JSONException, IOException,
			BaseException, ParseException {
		// The input must be a JSON object; a malformed string or a top-level array makes this
		// constructor throw JSONException.
		JSONObject jObject = new JSONObject(jsonString);
		PushInfo data = new PushInfo();
		// Keys map as u to url, d to content, t to type and i to id; PushReceiver reads the same i
		// and t keys from a notification's extras.
		data.setUrl(getString(jObject, "u"));
		data.setContent(getString(jObject, "d"));
		data.setType(getString(jObject, "t"));
		data.setId(getString(jObject, "i"));
		return data;
	}

}

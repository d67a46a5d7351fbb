/*
 * Turns a server reply into a SubmitDebatingMessage holding only its code and message strings,
 * read with AbstractParser's getString; other keys are ignored, and a reply that is not a JSON
 * object makes the JSONObject constructor throw JSONException.
 */
package com.lorsanex.cloudread.module.interactive;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitDebatingParser extends AbstractParser<SubmitDebatingMessage> {
	private static final boolean DEBUG = false;

	@Override
	protected SubmitDebatingMessage parseInner(String response)
			throws JSONException, IOException, BaseException, ParseException {

		JSONObject json = new JSONObject(response);
		SubmitDebatingMessage message = new SubmitDebatingMessage();
		message.setCode(getString(json, "code"));
		message.setMessage(getString(json, "message"));

		return message;
	}

}

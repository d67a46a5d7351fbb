/*
 * Reads the download-log reply into a ReturnMessage. The steps match FeedbackParser: code, message
 * and content are copied as strings.
 */
package com.lorsanex.cloudread.module.setting;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of appush/calculate.htm (one recommended-app download logged): code and message.
 */
public class RecordRecommendAppParser extends AbstractParser<ReturnMessage> {

	@Override
	protected ReturnMessage parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		ReturnMessage message = new ReturnMessage();
		// Malformed JSON makes the JSONObject constructor throw JSONException, so no partly filled
		// ReturnMessage is returned.
		JSONObject json = new JSONObject(response);
		message.setCode(getString(json, "code"));
		message.setMessage(getString(json, "message"));
		// content is read too, although the class comment names only code and message.
		message.setContent(getString(json, "content"));
		return message;
	}

}

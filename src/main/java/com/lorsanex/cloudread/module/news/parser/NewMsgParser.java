/*
 * Copies the four top-level fields of a message response into a NewMsg without interpreting them.
 * "content" is kept as raw text, so the caller decides how to read it.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMsgParser extends AbstractParser<NewMsg> {
	private static final boolean DEBUG = false;

	@Override
	protected NewMsg parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		NewMsg newMessage = new NewMsg();
		JSONObject json = new JSONObject(response);
		String code = getString(json, "code");
		String content = getString(json, "content");
		String message = getString(json, "message");
		// The response key is the lowercase "currenttime", which is stored as currentTime.
		String currentTime = getString(json, "currenttime");

		newMessage.setCode(code);
		newMessage.setContent(content);
		newMessage.setMessage(message);
		newMessage.setCurrentTime(currentTime);
		return newMessage;
	}

}

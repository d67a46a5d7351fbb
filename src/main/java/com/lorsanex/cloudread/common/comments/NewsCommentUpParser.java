/*
 * Reads the reply to a comment up-vote into a NewsCommentUp, copying the code and message strings
 * and the numeric content field.
 */
package com.lorsanex.cloudread.common.comments;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentUpParser extends AbstractParser<NewsCommentUp> {

    private static final boolean DEBUG = false;

	@Override
	protected NewsCommentUp parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONObject jsonObject = new JSONObject(response);
		NewsCommentUp newsComMsg = new NewsCommentUp();
		newsComMsg.setCode(getString(jsonObject, "code"));
		newsComMsg.setDescription(getString(jsonObject, "message"));
		// Here content is read as a number and stored as the count, unlike the submit reply, where
		// it holds nested JSON text.
		newsComMsg.setContentCount(getInt(jsonObject, "content"));
		return newsComMsg;
	}

}

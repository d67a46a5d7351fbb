/*
 * Turns the server's reply to a comment submission into a NewsCommentSubmitMessage. The top-level
 * code and message fields are copied, and the nested user details are read only when they are
 * present.
 */
package com.lorsanex.cloudread.common.comments;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentSubmitParser extends AbstractParser<NewsCommentSubmitMessage> {

    private static final boolean DEBUG = false;


	@Override
	protected NewsCommentSubmitMessage parseInner(String response)
			throws JSONException, IOException, BaseException, ParseException {
		JSONObject jsonObject = new JSONObject(response);
		NewsCommentSubmitMessage submitComMsg = new NewsCommentSubmitMessage();
		submitComMsg.setCode(getString(jsonObject, "code"));
		submitComMsg.setDescription(getString(jsonObject, "message"));
		// The content field arrives as JSON text, so it is parsed a second time. When it is empty,
		// the nickname, user id and user name are left unset.
		String content = getString(jsonObject, "content");
		if (!TextUtils.isEmpty(content)) {
			JSONObject contentJson = new JSONObject(content);
			submitComMsg.setNickname(getString(contentJson, "nickname"));
			submitComMsg.setUserId(getString(contentJson, "userid"));
			submitComMsg.setUserName(getString(contentJson, "username"));
		}
		return submitComMsg;
	}


}

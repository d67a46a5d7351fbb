/*
 * Parses a comment-status reply into a NewsCommentStatusRetMsg that holds the comment flag, the
 * comment count, a code and a message. The flag and the count are kept as strings.
 */
package com.lorsanex.cloudread.common.comments;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentStatusParser extends AbstractParser<NewsCommentStatusRetMsg> {

	 
	private static final boolean DEBUG = false;
	@Override
	protected NewsCommentStatusRetMsg parseInner(String response) throws JSONException, IOException,
			BaseException, ParseException {
		JSONObject jsonObject = new JSONObject(response);	 
		NewsCommentStatusRetMsg statusRetMsg = null;
		if (jsonObject != null) {
			statusRetMsg = new NewsCommentStatusRetMsg ();
			statusRetMsg.setCommentFlag(getString(jsonObject, "commentFlag"));			 			 
			statusRetMsg.setCommAmount(getString(jsonObject, "commAmount"));
			String code = getString(jsonObject, "code");
			String message = getString(jsonObject, "message");
			// Some replies carry their text under "description" instead of "message", so that key
			// is used when "message" is empty.
			if(TextUtils.isEmpty(message)){
				message = getString(jsonObject, "description");
			}
			statusRetMsg.setCode(code);
			statusRetMsg.setMessage(message);
		}

		return statusRetMsg;
	}

 

}

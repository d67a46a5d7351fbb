/*
 * Parses a response whose top level must be a JSON array and wraps that array as-is in a
 * NewSpaceTimeNewsMessage. The elements are not parsed here, so per-item parsing is left to the
 * code that reads the array back.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class NewSpaceTimeNewsParser extends AbstractParser<NewSpaceTimeNewsMessage> {

	private static final boolean DEBUG = false;

	@Override
	public NewSpaceTimeNewsMessage parseInner(String response)
			throws JSONException, IOException, BaseException, ParseException {
		
		// A top-level object or any other non-array text makes the JSONArray constructor throw
		// JSONException.
		JSONArray jsonArray = new JSONArray(response);
		
		NewSpaceTimeNewsMessage  newSpaceTimeNewsMessage = new NewSpaceTimeNewsMessage();
		
		newSpaceTimeNewsMessage.setNewSpaceTimeNewsArray(jsonArray);
		return newSpaceTimeNewsMessage;
	}


}

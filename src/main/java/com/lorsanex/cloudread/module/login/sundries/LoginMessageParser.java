/*
 * Turns a JSON login response string into a LoginMessage. parseInner builds a JSONObject from the
 * whole text, then copies each named field into the matching setter through the inherited
 * getString helper, and returns the filled object.
 */
package com.lorsanex.cloudread.module.login.sundries;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMessageParser extends AbstractParser<LoginMessage> {

	private static final boolean DEBUG = false;

	@Override
	public LoginMessage parseInner(String resourse) throws JSONException,
			IOException, BaseException, ParseException {
		LoginMessage loginMessage = new LoginMessage();
		// Malformed text fails here with a JSONException before any field is read, so a partly
		// filled message is never returned.
		JSONObject jsonobject = new JSONObject(resourse);
		loginMessage.setCode(getString(jsonobject, "code"));
		loginMessage.setMessage(getString(jsonobject, "message"));
		loginMessage.setNewsChannels(getString(jsonobject,
				"newsChannels"));
		loginMessage.setFeedChannels(getString(jsonobject,
				"feedChannels"));
		loginMessage.setEmail(getString(jsonobject,
				"email"));
		loginMessage.setUserName(getString(jsonobject,
				"userName"));
		loginMessage.setNickName(getString(jsonobject,
				"nickName"));
		loginMessage.setUserId(getString(jsonobject,
				"userId"));

		loginMessage.setOperPic(getString(jsonobject,
				"operPic"));

		loginMessage.setJsid(getString(jsonobject,
				"jsid"));

		loginMessage.setGsid(getString(jsonobject,
				"gsid"));
		
		loginMessage.setUserType(getString(jsonobject,
				"userType"));

		// The token is read from the short key "tk", unlike the other fields, whose keys match
		// their setter names.
		loginMessage.setToken(getString(jsonobject, "tk"));
		return loginMessage;
	}

}

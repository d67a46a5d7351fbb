/*
 * Turns the debate-point list response into a Debates object: the top-level code and message, plus
 * one Debate for each element of the "data" array. A missing "data" array gives an empty list
 * rather than null, which DebatePointFragment handles as "no more points". Titles pass through
 * Html.fromHtml and toString, so markup is removed and entities become plain text.
 */
package com.lorsanex.cloudread.module.interactive;

import android.text.Html;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebatePointParser extends AbstractParser<Debates> {
	
	private static final boolean DEBUG = false;

	@Override
	protected Debates parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		Debates debatingMessage = new Debates();
		JSONObject json = new JSONObject(response);
		debatingMessage.setCode(getString(json, "code"));
		debatingMessage.setMessage(getString(json, "message"));
		// optJSONArray returns null instead of throwing when "data" is absent or not an array.
		JSONArray jsonArray = json.optJSONArray("data");

		ArrayList<Debate> debates = new ArrayList<Debate>();
		if (jsonArray != null) {

			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws JSONException for an element that is not an object, which
				// parseInner declares.
				JSONObject jObject = jsonArray.getJSONObject(i);
				
				Debate debatePoint = new Debate();
				debatePoint.setId(getString(jObject, "id"));
				debatePoint.setTitle(Html.fromHtml(getString(jObject, "title")).toString());
				// The JSON "userId" is stored through setUserName and "userName" through
				// setUserNickName. The adapter relies on this mapping for the avatar's id and the
				// displayed name.
				debatePoint.setUserName(getString(jObject, "userId"));
				debatePoint.setUserImgUrl(getString(jObject, "userAvatar100"));
				debatePoint.setUserNickName(getString(jObject, "userName"));
				debatePoint.setPostTime(getString(jObject, "postTime"));
				debatePoint.setPositiveCount(getString(jObject, "positiveCount"));
				debatePoint.setNegativeCount(getString(jObject, "negativeCount"));
				debatePoint.setIsPositive(getBoolean(jObject, "isPositive"));
				debatePoint.setDebateId(getString(jObject, "debateId"));
				debatePoint.setDebateTitle(Html.fromHtml(getString(jObject, "debateTitle")).toString());
				
				// The "p" fields describe the point this one replies to. The adapter uses a
				// non-empty puserName to pick the reply layout.
				debatePoint.setParentId(getString(jObject, "pid"));
				debatePoint.setParentUserId(getString(jObject, "puserId"));
				debatePoint.setParentUserName(getString(jObject, "puserName"));
				debatePoint.setParentTitle(Html.fromHtml(getString(jObject, "ptitle")).toString());
				debatePoint.setParentIsPositive(getBoolean(jObject, "pisPositive"));
				debates.add(debatePoint);
			}
		}
		debatingMessage.setDebateList(debates);

		return debatingMessage;
	}
}

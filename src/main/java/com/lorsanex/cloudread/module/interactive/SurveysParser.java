/*
 * Parses a survey reply into a Surveys holder whose code, message and list are set even when the
 * reply has no items. Items are looked up first as an array under "content" or "data", and
 * otherwise as a single object under the same keys. parserItem maps each JSON object onto a
 * Survey.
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

public class SurveysParser extends AbstractParser<Surveys> {
	private static final boolean DEBUG = false;

	@Override
	protected Surveys parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {

		Surveys surveys = new Surveys();
		JSONObject json = new JSONObject(response);
		surveys.setCode(getString(json, "code"));
		surveys.setMessage(getString(json, "message"));

		ArrayList<Survey> surveyList = new ArrayList<Survey>();
		surveys.setSurveyList(surveyList);

		// An array under "content" is taken before one under "data"; an array under either returns
		// early, so a lone object is then never read.
		JSONArray jsonArr = json.optJSONArray("content");
		if (jsonArr == null) {
			jsonArr = json.optJSONArray("data");
		}
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				// optJSONObject gives null for a non-object element, which still adds an empty
				// Survey to the list.
				JSONObject js = jsonArr.optJSONObject(i);
				Survey survey = parserItem(js);
				surveyList.add(survey);

			}
			return surveys;
		}
		JSONObject js = json.optJSONObject("content");
		if (js == null) {
			js = json.optJSONObject("data");
		}
		if (js != null) {
			Survey survey = parserItem(js);
			surveyList.add(survey);
		}

		return surveys;
	}

	private Survey parserItem(JSONObject json) {
		Survey survey = new Survey();
		if (json != null) {
			survey.setId(getString(json,"id"));
			// Html.fromHtml strips tags and decodes entities, so a title of "A &amp; B" becomes "A
			// & B".
			survey.setTitle(Html.fromHtml(getString(json,"title")).toString());
			survey.setContent(getString(json,"descp"));
			survey.setPicUrl(getString(json,"pic"));
			survey.setUserName(getString(json,"create_user"));
			survey.setUserNickName(getString(json,"create_user_nickname"));
			survey.setCreateTime(getString(json,"create_time"));
			survey.setStartTime(getString(json,"start_time"));
			survey.setEndTime(getString(json,"end_time"));
			survey.setStatus(getString(json,"status"));
			survey.setUserCount(getString(json, "user_count"));
			survey.setUserImgUrl(getString(json, "avatar"));
			survey.setShareUrl(getString(json, "wx_url"));
		}
		return survey;
	}

}

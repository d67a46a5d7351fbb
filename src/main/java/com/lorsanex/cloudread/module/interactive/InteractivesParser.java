/*
 * Turns a JSON reply into an Interactives holding its code, its message and a list of items. The
 * "content" value is read as an array of item objects or, failing that, as a single item object.
 * parserItem copies each object's keys into an Interactive and derives two time differences from
 * its start, end and current times.
 */
package com.lorsanex.cloudread.module.interactive;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;
import com.lorsanex.cloudread.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractivesParser extends AbstractParser<Interactives> {
	
	private final static boolean DEBUG = false;

	@Override
	protected Interactives parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONObject json = new JSONObject(response);
		Interactives interactives = new Interactives();
		ArrayList<Interactive> interactiveList = new ArrayList<Interactive>();
		String code = getString(json, "code");
		String message = getString(json, "message");
		// "content" is either a list of items or a single item object.
		JSONArray jsonArr = json.optJSONArray("content");
		// When "content" is neither an array nor an object, the list stays empty, but code and
		// message are still set.
		if (jsonArr != null) {
			int size = jsonArr.length();
			for (int i = 0; i < size; i++) {
				// A non-object array element gives null here, and parserItem returns a blank
				// Interactive that is still added, so the list length always matches the array
				// length.
				JSONObject js = jsonArr.optJSONObject(i);
				Interactive interactive = parserItem(js);
				interactiveList.add(interactive);
			}
		} else {
			JSONObject js = json.optJSONObject("content");
			if (js != null) {
				Interactive interactive = parserItem(js);
				interactiveList.add(interactive);
			}
		}
		interactives.setCode(code);
		interactives.setMessage(message);
		interactives.setInteractiveList(interactiveList);
		return interactives;
	}
	
	private Interactive parserItem(JSONObject js) {
		Interactive interactive = new Interactive();
		if (js != null) {
			interactive.setId(getString(js, "id"));
			interactive.setType(getString(js, "type"));
			interactive.setTitle(getString(js, "title"));
			String content = getString(js, "content");
			// Items without "content" use "descp" instead, so either key fills the same field.
			if (TextUtils.isEmpty(content)) {
				content = getString(js, "descp");
			}
			interactive.setContent(content);
			interactive.setPicUrl(getString(js, "pic"));
			interactive.setUserName(getString(js, "create_user"));
			interactive.setUserNickName(getString(js, "create_user_nickname"));
			interactive.setUserImgUrl(getString(js, "avatar"));
			interactive.setCreateTime(getString(js, "create_time"));
			interactive.setPublicTime(getString(js, "public_time"));
			interactive.setStatus(getString(js, "status"));
			interactive.setShareUrl(getString(js, "wx_url"));
			interactive.setPositive(getString(js, "positive"));
			interactive.setNegative(getString(js, "negative"));
			interactive.setPositiveCount(getString(js, "positive_count"));
			interactive.setNegativeCount(getString(js, "negative_count"));
			interactive.setVoteMode(getString(js, "type_poll"));
			interactive.setUserCount(getString(js, "user_count"));
			
			String startTime = getString(js, "start_time");
			String endTime = getString(js, "end_time");
			interactive.setStartTime(startTime);
			interactive.setEndTime(endTime);
			// Both differences are stored as strings.
			interactive.setTotalSecond(getTotalSecond(startTime, endTime));
			interactive.setSpendSecond(getSpendSecond(startTime, getString(js, "cur_time")));
		}
		return interactive;
	}
	
	/**
	 * Returns end minus start as a string, with both values converted by TimeUtils.getLongTime. An
	 * end before the start gives a negative value.
	 */
	private String getTotalSecond(String startTime, String endTime) {
		long startTimeLong = TimeUtils.getLongTime(startTime);
		long endTimeLong = TimeUtils.getLongTime(endTime);
		return String.valueOf(endTimeLong - startTimeLong);
	}

	/**
	 * cur_time is parsed directly as a number, unlike start_time, which goes through
	 * TimeUtils.getLongTime. An empty cur_time counts as 0, so the result is minus the start
	 * value. A non-numeric cur_time makes Long.valueOf throw NumberFormatException, which
	 * propagates out of parseInner.
	 */
	private String getSpendSecond(String startTime, String curTime) {
		long startTimeLong = TimeUtils.getLongTime(startTime);
		Long currentTime = 0L;
		if (!TextUtils.isEmpty(curTime)) {
			currentTime = Long.valueOf(curTime);
		}
		return String.valueOf(currentTime - startTimeLong);
	}
	
	
}

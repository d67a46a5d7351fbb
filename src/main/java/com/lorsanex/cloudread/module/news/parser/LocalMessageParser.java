/*
 * Parses a city-local news response into a LocalMessage. It reads the code, message, city id and
 * city name from the top level. "content" is parsed again as a JSON object, and the elements of
 * its "itemlist" are parsed with NewsInfoParser into the local list.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMessageParser extends AbstractParser<LocalMessage> {

	@Override
	protected LocalMessage parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONObject json = new JSONObject(response);
		LocalMessage localMessage = new LocalMessage();
		ArrayList<NewsInfo> localList = new ArrayList<NewsInfo>();

		String code = getString(json, "code");
		String message = getString(json, "message");
		String cityId = getString(json, "cityId");
		String cityName = getString(json, "cityName");
		// optJSONArray returns null when "itemlist" is missing or is not an array. The check below
		// then leaves the local list empty instead of throwing.
		JSONArray jsonArr = new JSONObject(getString(json, "content"))
				.optJSONArray("itemlist");
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				String child = jsonArr.getString(i);
				// Each item is re-serialized as text and parsed by a fresh NewsInfoParser, and the
				// list keeps the server's order.
				NewsInfo info = new NewsInfoParser().parse(child);
				localList.add(info);
			}

		}
		localMessage.setCode(code);
		localMessage.setMessage(message);
		localMessage.setLocalList(localList);
		localMessage.setCityId(cityId);
		localMessage.setCityName(cityName);
		return localMessage;
	}
}

/*
 * Turns the offline-update reply into an OfflineUpdateMessage. The code and message are copied as
 * strings, and each msgList entry becomes one OfflineDetails, kept in reply order.
 */
package com.lorsanex.cloudread.module.offline;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 离线栏目最新新闻id解析: {code, message, msgList:[{channelId, newsId}]}
 */
public class OfflineUpdateMessageParser extends AbstractParser<OfflineUpdateMessage> {

	@Override
	protected OfflineUpdateMessage parseInner(String jsonString)
			throws JSONException, IOException, BaseException, ParseException {
		JSONObject json = new JSONObject(jsonString);
		OfflineUpdateMessage message = new OfflineUpdateMessage();
		message.setCode(getString(json, "code"));
		message.setMessage(getString(json, "message"));
		ArrayList<OfflineDetails> list = new ArrayList<OfflineDetails>();
		// optJSONArray returns null when msgList is absent or is not an array, so such a reply
		// gives an empty list instead of an exception.
		JSONArray array = json.optJSONArray("msgList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// A msgList element that is not a JSON object makes getJSONObject throw
				// JSONException, and parseInner then returns no result.
				JSONObject item = array.getJSONObject(i);
				OfflineDetails detail = new OfflineDetails();
				detail.setChannelId(getInt(item, "channelId"));
				// A missing newsId counts as "none" (-1).
				detail.setNewsId(item.has("newsId") ? item.optInt("newsId", -1) : -1);
				list.add(detail);
			}
		}
		message.setMsgList(list);
		return message;
	}
}

/*
 * Turns a points-detail JSON response into a Points object. It copies the top-level code and
 * message, then reads the paging fields and the "earnPoints" value (stored as pointDesUrl) from
 * "content". Each "itemList" entry becomes one Point through a fresh PointParser. Missing string
 * keys come back from optString as empty strings, not null.
 */
package com.lorsanex.cloudread.module.me;

import com.lorsanex.cloudread.net.AbsJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsParser extends AbsJsonParser<Points> {

	@Override
	public Points parser(JSONObject json) throws Exception {
		Points points = new Points();

		String code = json.optString("code");
		String message = json.optString("message");
		// A missing "content" object is read as empty, so the code and message still reach the caller.
		JSONObject content = json.optJSONObject("content");
		if (content == null) {
			content = new JSONObject();
		}
		String pageNo = content.optString("pageNo");
		String pageSize = content.optString("pageSize");
		String pointDesUrl = content.optString("earnPoints");
		List<Point> list = new ArrayList<Point>();
		JSONArray array = content.optJSONArray("itemList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an entry is not an object, so one bad entry fails the
				// whole parse instead of being skipped.
				JSONObject item = array.getJSONObject(i);
				Point point = new PointParser().parser(item);
				list.add(point);
			}
		}

		points.setCode(code);
		points.setMessage(message);
		points.setPageNo(pageNo);
		points.setPageSize(pageSize);
		points.setPointDesUrl(pointDesUrl);
		points.setPointList(list);
		return points;
	}

}

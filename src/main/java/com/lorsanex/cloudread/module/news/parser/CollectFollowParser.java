/*
 * Parses a paged list of collected or followed items into a CollectFollowPage. Page-level code,
 * message and page are read first. Then each element of the "content" array becomes a
 * CollectFollowInfo, whose title is stripped of HTML. The items keep their array order.
 */
package com.lorsanex.cloudread.module.news.parser;

import android.text.Html;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectFollowParser extends AbstractParser<CollectFollowPage> {
	
	private static final boolean DEBUG = false;

	@Override
	protected CollectFollowPage parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		CollectFollowPage collectPage = new CollectFollowPage();
		JSONObject json = new JSONObject(response);
		collectPage.setCode(getString(json,"code"));
		collectPage.setMessage(getString(json,"message"));
		collectPage.setPage(getString(json,"page"));
		// getJSONArray throws JSONException if "content" is absent or is not an array. An empty
		// array gives an empty item list rather than an error.
		JSONArray jsonArray = json.getJSONArray("content");
		int size = jsonArray.length();
		ArrayList<CollectFollowInfo> collectInfos = new ArrayList<CollectFollowInfo>();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			CollectFollowInfo collectInfo = new CollectFollowInfo();
			collectInfo.setContentType(getString(jsonObject,"contentType"));
			collectInfo.setOrigin(getString(jsonObject,"origin"));

			// Html.fromHtml drops tags and decodes entities. For example, "A &amp; <b>B</b>"
			// becomes "A & B". toString then removes the styling spans.
			String title = Html.fromHtml(getString(jsonObject,"title")).toString();

			collectInfo.setTitle(title);
			// The response keys differ from the model names: "release_date" fills collectDate and
			// "cId" fills collectId.
			collectInfo.setCollectDate(getString(jsonObject,"release_date"));
			collectInfo.setCollectId(getString(jsonObject,"cId"));
			collectInfo.setUrl(getString(jsonObject,"url"));
			collectInfos.add(collectInfo);
		}
		collectPage.setItemlist(collectInfos);
		return collectPage;
	}

}

/*
 * Turns a JSON response string into a XuanPage. The header fields are copied first. Then, when
 * "itemlist" is present and non-empty, each element becomes a XuanInfo that is appended to the
 * page list in order. Each item's HTML-bearing text fields are reduced to plain text with
 * Html.fromHtml, its "picList" array is copied into a string list, and its address and coordinates
 * are packed into a FootprintRecord by parsefootPrint. JSON errors from the org.json calls are not
 * caught here and pass to the caller of parseInner.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import android.text.Html;
import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.footprint.FootprintRecord;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XuanPageParser extends AbstractParser<XuanPage> {

	private static final boolean DEBUG = false;

	@Override
	protected XuanPage parseInner(String json) throws JSONException, IOException, BaseException, ParseException {
		XuanPage nPage = new XuanPage();
		JSONObject jSON = new JSONObject(json);


		nPage.setCode(getString(jSON, "code"));
		nPage.setMessage(getString(jSON, "message"));
		nPage.setPageNo(getInt(jSON, "pageNo"));
		nPage.setPageSize(getInt(jSON, "pageSize"));
		// The total count is read from the key "totleCount" as written here, so it must match the
		// key the response uses.
		nPage.setTotalCount(getInt(jSON, "totleCount"));

		// 判断信息节点集合是否为空
		if (!TextUtils.isEmpty(getString(jSON, "itemlist"))) {

			// getJSONArray throws JSONException if "itemlist" holds something other than an array,
			// so one malformed page fails the whole parse rather than giving an empty list.
			JSONArray jsonArray = jSON.getJSONArray("itemlist");
			int nLength = jsonArray.length();
			ArrayList<XuanInfo> xuanInfos = new ArrayList<XuanInfo>();
			for (int i = 0; i < nLength; i++) {

				JSONObject jObject = jsonArray.getJSONObject(i);
				XuanInfo info = new XuanInfo();

				// Both the news id and the content id are read from the same "contentId" key, so
				// the two fields always hold equal values.
				info.setNewsId(getString(jObject, "contentId"));
				info.setContentId(getString(jObject, "contentId"));
				String title = getString(jObject, "title");
				// The title goes through Html.fromHtml only when it is non-empty, so an entity
				// such as &amp; becomes &, while a null or empty title is stored as it came.
				if (!TextUtils.isEmpty(title)) {
					title = Html.fromHtml(title).toString();
				}
				info.setTitle(title);
				// Unlike the title, the summary and the content are passed to Html.fromHtml
				// without any emptiness check.
				info.setSummary(Html.fromHtml(getString(jObject, "abstract")).toString());
				info.setUserType(getString(jObject, "userType"));
				info.setUserId(getString(jObject, "userId"));
				info.setUserName(getString(jObject, "userName"));
				info.setNickName(getString(jObject, "nickName"));
				info.setIssueDate(getString(jObject, "issueDate"));
				info.setIssueLongDate(getString(jObject, "longIssueDate"));
				info.setOperPic50(getString(jObject, "operPic50"));
				info.setOperPic100(getString(jObject, "operPic100"));
				info.setOperPic120(getString(jObject, "operPic120"));
				info.setUrl(getString(jObject, "url"));
				info.setTimeline(getString(jObject, "timelinera"));
				info.setFileUuid(getString(jObject, "uuid"));
				info.setContent(Html.fromHtml(getString(jObject, "content")).toString());
				info.setTime(getString(jObject, "createTime"));
				info.setOriginalPicUrl(getString(jObject, "originalPicUrl"));
				info.setSmallpicUrl(getString(jObject, "smallPicUrl"));
				info.setMiddlepicUrl(getString(jObject, "middlePicUrl"));
				info.setCommAmount(getString(jObject, "commAmount"));
				info.setCommentFlag(getString(jObject, "commentFlag"));
				info.setWeixinUrl(getString(jObject, "weixinUrl"));
				info.setRepeateUserNumber(getString(jObject, "repeateUserNumber"));
				info.setShareMessage(getString(jObject, "shareMessage"));
				info.setAppType(getString(jObject, "appType"));
				info.setTypeId(getString(jObject, "messageType"));
				info.setChannelName(getString(jObject, "typeName"));
				info.setOriginalName(getString(jObject, "originalName"));
				info.setOriginalTime(getString(jObject, "originalTime"));
				info.setPrivateShare(getString(jObject, "shareType"));
				String originalTitle = getString(jObject, "originalTitle");
				if (!TextUtils.isEmpty(originalTitle)) {
					originalTitle = Html.fromHtml(originalTitle).toString();
				}
				info.setOriginalTitle(originalTitle);

				info.setAuthor(getString(jObject, "parentName"));

				info.setVideoUrl(getString(jObject, "videoUrl"));

				// getJSONArray throws if an item has no "picList" array, which aborts the parse of
				// the whole page; an empty array just gives an empty list.
				JSONArray picArray = jObject.getJSONArray("picList");
				ArrayList<String> picList = new ArrayList<String>();
				for (int j = 0; j < picArray.length(); j++) {
					picList.add(picArray.getString(j));
				}
				info.setPicList(picList);

				FootprintRecord footprintRecord = parsefootPrint(jObject);
				info.setFootprint(footprintRecord);
				xuanInfos.add(info);
			}
			nPage.setItemlist(xuanInfos);
		}
		return nPage;
	}

	/**
	 * 创建足迹的实体类
	 */
	private FootprintRecord parsefootPrint(JSONObject jObject) throws JSONException, BaseException {
		FootprintRecord footprint = new FootprintRecord();
		// 创建足迹签到内容
		footprint.setmSignContent(getString(jObject, "address"));
		// Latitude and longitude are set only when their strings are non-empty. A non-numeric
		// value such as "abc" makes Double.parseDouble throw NumberFormatException, which is
		// unchecked and passes straight up.
		String latInfo = getString(jObject, "lat");
		if (!TextUtils.isEmpty(latInfo)) {
			footprint.setmLatitude(Double.parseDouble(latInfo));
		}
		String lonInfo = getString(jObject, "lon");
		if (!TextUtils.isEmpty(lonInfo)) {
			footprint.setmLongitude(Double.parseDouble(lonInfo));
		}
		return footprint;
	}

	/**
	 * 过滤string 中包含的img标签
	 */
	private String filterStr(String str) {


		if (!TextUtils.isEmpty(str)) {
			// Matches from "<img" up to the first ">", so "a<img src=x.png>b" becomes "ab"; an
			// "<img" with no closing ">" is left in place.
			String regularExpression = "<img([^>]*)>";

			str = str.replaceAll(regularExpression, "");
		}

		return str;
	}

}

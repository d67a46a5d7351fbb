/*
 * Parses a page of collection results. The top-level code, message and page strings go into a
 * XuanCollectPage, and each object in the content array becomes a XuanCollectInfo whose HTML title
 * and abstract are reduced to plain text. Entries are built fresh, so isLocal keeps its default
 * true and collectDate stays empty.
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

/**
 * 解析本页收藏，获取返回的云悦收藏信息
 */
public class XuanCollectPageParser extends AbstractParser<XuanCollectPage> {
	private static final boolean DEBUG = false;

	@Override
	protected XuanCollectPage parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		XuanCollectPage collectPage=new XuanCollectPage();
		JSONObject json=new JSONObject(response);
		collectPage.setCode(getString(json,"code"));
		collectPage.setMessage(getString(json,"message"));
		collectPage.setPage(getString(json,"page"));
		// Throws JSONException if content is missing or not an array, and at getJSONObject if any
		// element is not an object, so one bad item fails the whole page.
		JSONArray array=json.getJSONArray("content");
		int size=array.length();
		ArrayList<XuanCollectInfo> collectInfos=new ArrayList<XuanCollectInfo>();
		for(int i=0;i<size;i++){
			JSONObject itemJson=array.getJSONObject(i);
						
			XuanCollectInfo info=new XuanCollectInfo();
			info.setContentType(getString(itemJson,"contentType"));
			info.setOrigin(getString(itemJson,"origin"));
			info.setSummary(Html.fromHtml(getString(itemJson,"abstract")).toString());
			// The item's own id is stored as the collection id, while cId below becomes the news
			// id that removeDuplicate compares.
			info.setCollectId(getString(itemJson,"id"));
			info.setTypeId(getString(itemJson,"typeId"));
			info.setTitle(Html.fromHtml(getString(itemJson,"title")).toString());
			info.setShareUrl(getString(itemJson,"shareUrl"));
			info.setTime(getString(itemJson,"release_date"));
			info.setWeixinUrl(getString(itemJson,"weixinUrl"));
			info.setTitleImg(getString(itemJson,"titleImg"));
			info.setNewsId(getString(itemJson,"cId"));
			// Prefers urlv3, then urlv2, then url, moving on only when the previous value is an
			// empty string; for example, urlv3 "" and urlv2 "a" give "a".
			String url=getString(itemJson,"urlv3");
			if("".equals(url))
				url=getString(itemJson,"urlv2");
			
			if("".equals(url))
				url=getString(itemJson,"url");
			
			info.setUrl(url);
			info.setFileUuid(getString(itemJson,"fileUuid"));
			info.setCommAmount(getString(itemJson,"commAmount"));
			info.setCommentFlag(getString(itemJson,"commentFlag"));
			info.setTimeline(getString(itemJson,"timelinera"));
			info.setVideoUrl(getString(itemJson,"mp4Path"));
			info.setTopicId(getString(itemJson,"thumbnailPath"));
			info.setImgArr(getString(itemJson,"imgArr"));
			collectInfos.add(info);
		}
		// The item list keeps server order, with no duplicate removal at this stage.
		collectPage.setItemlist(collectInfos);
		return collectPage;
	}
	
}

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
	protected XuanCollectPage parseInner(String in) throws JSONException,
			IOException, BaseException, ParseException {
		XuanCollectPage res=new XuanCollectPage();
		JSONObject cRes=new JSONObject(in);
		res.setCode(getString(cRes,"code"));
		res.setMessage(getString(cRes,"message"));
		res.setPage(getString(cRes,"page"));
		// Throws if "content" is missing, so the whole page fails to parse.
		JSONArray array=cRes.getJSONArray("content");
		int size=array.length();
		ArrayList<XuanCollectInfo> cList=new ArrayList<XuanCollectInfo>();
		for(int i=0;i<size;i++){
			JSONObject cInfo=array.getJSONObject(i);
						
			// isLocal is not set here, so every parsed item keeps the default true. collectDate is
			// also left empty.
			XuanCollectInfo info=new XuanCollectInfo();
			info.setContentType(getString(cInfo,"contentType"));
			info.setOrigin(getString(cInfo,"origin"));
			info.setSummary(Html.fromHtml(getString(cInfo,"abstract")).toString());
			// "id" is the collection record id. The news id comes from "cId" below.
			info.setCollectId(getString(cInfo,"id"));
			info.setTypeId(getString(cInfo,"typeId"));
			info.setTitle(Html.fromHtml(getString(cInfo,"title")).toString());
			info.setShareUrl(getString(cInfo,"shareUrl"));
			// release_date goes into time, not collectDate.
			info.setTime(getString(cInfo,"release_date"));
			info.setWeixinUrl(getString(cInfo,"weixinUrl"));
			info.setTitleImg(getString(cInfo,"titleImg"));
			info.setNewsId(getString(cInfo,"cId"));
			// Empty string means absent, so the URL falls back from urlv3 to urlv2 to url. For
			// example, urlv3 "" with urlv2 "x" gives "x".
			String url=getString(cInfo,"urlv3");
			if("".equals(url))
				url=getString(cInfo,"urlv2");
			
			if("".equals(url))
				url=getString(cInfo,"url");
			
			info.setUrl(url);
			info.setFileUuid(getString(cInfo,"fileUuid"));
			info.setCommAmount(getString(cInfo,"commAmount"));
			info.setCommentFlag(getString(cInfo,"commentFlag"));
			info.setTimeline(getString(cInfo,"timelinera"));
			info.setVideoUrl(getString(cInfo,"mp4Path"));
			// thumbnailPath is stored in topicId as it stands.
			info.setTopicId(getString(cInfo,"thumbnailPath"));
			info.setImgArr(getString(cInfo,"imgArr"));
			cList.add(info);
		}
		res.setItemlist(cList);
		return res;
	}
	
}

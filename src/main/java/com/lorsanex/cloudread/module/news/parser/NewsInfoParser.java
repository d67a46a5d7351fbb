/*
 * Turns one JSON news item into a NewsInfo by reading its named fields and copying each onto the
 * matching setter. Title and abstract pass through Html.fromHtml, so tags and entities become
 * plain text. The abstract is also cleared of a literal "null" and of CRLF pairs. The link falls
 * back from urlv3 to urlv2 to url when the preferred value is empty. The list parsers in this
 * package reuse it on each element of their arrays, one new instance per element.
 */
package com.lorsanex.cloudread.module.news.parser;

import android.text.Html;
import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻信息解析器
 */
public class NewsInfoParser extends AbstractParser<NewsInfo> {
    private static final boolean DEBUG = false;

    @Override
    public NewsInfo parseInner(String jsonString) throws JSONException,
            IOException, BaseException, ParseException {
        // The input must be a JSON object; any other text throws JSONException here, before any
        // field is read.
        JSONObject object = new JSONObject(jsonString);
        NewsInfo newsInfo = new NewsInfo();
        String id = getString(object, "id");
        // Html.fromHtml yields styled text and toString keeps only its characters, so a title like
        // "A &amp; B" becomes "A & B".
        String title = Html.fromHtml(getString(object, "title")).toString();
        String author = getString(object, "author");
        String summary = Html.fromHtml(getString(object, "abstract")).toString();
        // A summary that reads as the text "null" would otherwise be shown as it stands, so it is
        // mapped to an empty summary.
        if (summary.equals("null")) {
            summary = "";
        }
        // Only the exact CR-then-LF pair is removed; a lone \n or \r stays in the summary.
        summary = summary.replaceAll("\r\n", "");
        // Link priority is urlv3, then urlv2, then url. Each is tried only if the previous read
        // gave exactly the empty string. For example, an empty urlv3 and a set urlv2 yield the
        // urlv2 value, and url is never read.
        String url = getString(object, "urlv3");
        if ("".equals(url)) {
            url = getString(object, "urlv2");
        }
        if ("".equals(url)) {
            url = getString(object, "url");
        }
        String titleImg = getString(object, "titleImg");
        String time = getString(object, "time");
        String groupId = getString(object, "groupId");
        String shareUrl = getString(object, "shareUrl");
        String weixinUrl = getString(object, "weixinUrl");
        String ups = getString(object, "ups");
        String fileUuid = getString(object, "fileUuid");
        String commAmount = getString(object, "commAmount");
        String commentFlag = getString(object, "commentFlag");
        String origin = getString(object, "origin");
        String priority = getString(object, "priority");
        String typeId = getString(object, "typeId");
        
        String newsTag = getString(object, "tagStr");

		// img720 supplies the banner link; like the fields around it, it is copied as read, with
		// no fallback.
		String banner = getString(object, "img720"); // Banner链接
		String fullFormatTime = getString(object, "fullFormatTime"); // 完整时间
		String showTime = getString(object, "showTime");
		String bbsClicks = getString(object, "bbsClicks"); // 论坛点击数
		String bbsCommentCount = getString(object, "bbsCommentCount"); // 论坛回帖数
		String videoUrl = getString(object, "mp4Path"); // 视频链接
		// The thumbnailPath key feeds setTopicId below, not a path field.
		String topicId = getString(object, "thumbnailPath");//图集缩略图
		String channelName = getString(object, "channelName"); // 频道名称
		String imgArr = getString(object, "imgArr");
		// 时间线字段
		String timeLine = getString(object, "timelinera");
		
		//互动字段
		String interactId=getString(object, "interactId");
		String hdType=getString(object, "hdType");
		
		//直播字段
		String joinCount=getString(object, "joinCount");
		String liveType = getString(object, "liveType");
		String liveId = getString(object, "liveId");
		String liveBegin = getString(object, "liveBegin");
		String liveEnd = getString(object, "liveEnd");
		String liveStatus = getString(object, "liveStatus");
        
        // These three setters run only for non-null, non-empty values, so a blank interactId,
        // hdType or id leaves NewsInfo's own value in place. All other fields below are set even
        // when empty.
        if(!TextUtils.isEmpty(interactId))
        {
        	newsInfo.setInteractId(interactId);
        }
        
        if(!TextUtils.isEmpty(hdType))
        {
        	newsInfo.setHdType(hdType);
        }
        
        if(!TextUtils.isEmpty(id))
        {
        	newsInfo.setNewsId(id);
        }
        
		String blogId = getString(object, "blogId");
		String userId = getString(object, "userId");
        newsInfo.setTitle(title);
        newsInfo.setAuthor(author);
        newsInfo.setSummary(summary);
        newsInfo.setUrl(url);
        newsInfo.setTitleImg(titleImg);
        newsInfo.setTime(time);
        newsInfo.setGroupId(groupId);
        newsInfo.setShareUrl(shareUrl);
        newsInfo.setWeixinUrl(weixinUrl);
        newsInfo.setUps(ups);
        newsInfo.setFileUuid(fileUuid);
        newsInfo.setCommAmount(commAmount);
        newsInfo.setCommentFlag(commentFlag);
        newsInfo.setOrigin(origin);
        newsInfo.setPriority(priority);
        newsInfo.setTypeId(typeId);
        newsInfo.setNewsTag(newsTag);

		newsInfo.setBanner(banner);
		newsInfo.setFullFormatTime(fullFormatTime);
		newsInfo.setShowTime(showTime);
		newsInfo.setBbsClicks(bbsClicks);
		newsInfo.setBbsCommentCount(bbsCommentCount);
		newsInfo.setVideoUrl(videoUrl);
		newsInfo.setTopicId(topicId);
		newsInfo.setChannelName(channelName);
		newsInfo.setImgArr(imgArr);
		newsInfo.setTimeline(timeLine);
		newsInfo.setBlogId(blogId);
		newsInfo.setUserId(userId);
		
		//直播
		newsInfo.setJoinCount(joinCount);
		newsInfo.setLiveId(liveId);
		newsInfo.setLiveType(liveType);
		newsInfo.setLiveBegin(liveBegin);
		newsInfo.setLiveEnd(liveEnd);
		newsInfo.setLiveStatus(liveStatus);
        // Every field stays a string; counts such as ups and commAmount are not converted to
        // numbers here.
        return newsInfo;
    }
}

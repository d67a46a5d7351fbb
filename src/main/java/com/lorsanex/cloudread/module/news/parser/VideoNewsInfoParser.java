/*
 * Turns one JSON object string into a VideoNewsInfo, reading each field through the inherited
 * getString helper and stripping HTML markup from the title and abstract with Html.fromHtml. The
 * JSON key abstract feeds summary and coverPath feeds titleImg, while channelId and fullFormatTime
 * are never set here.
 */
package com.lorsanex.cloudread.module.news.parser;

import android.text.Html;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNewsInfoParser extends AbstractParser<VideoNewsInfo> {
	private static final boolean DEBUG = false;

	@Override
	public  VideoNewsInfo parseInner(String jsonString) throws JSONException, IOException, BaseException, ParseException {
		
		// Throws JSONException when the text is not a JSON object.
		JSONObject jsonObject=new JSONObject(jsonString);
		VideoNewsInfo info=new VideoNewsInfo();
		String id=getString(jsonObject, "id");
				
		String title=Html.fromHtml(getString(jsonObject, "title")).toString();		

		String author=getString(jsonObject, "author");		

		// Html.fromHtml removes tags and decodes entities, so "<b>a&amp;b</b>" becomes "a&b".
		String summary=Html.fromHtml(getString(jsonObject, "abstract")).toString();
		// A literal "null" text is turned into an empty summary so that word is never shown.
		if("null".equals(summary))
			summary="";
		// Removes only CRLF pairs; a lone newline or carriage return stays in the text.
		summary=summary.replaceAll("\r\n", "");

		String url=getString(jsonObject, "url");		

		String titleImg=getString(jsonObject, "coverPath");		
		if("".equals(titleImg))
			titleImg="";

		String fileUuid=getString(jsonObject, "fileUuid");		

		String commAmount=getString(jsonObject, "commAmount");

		String commentFlag=getString(jsonObject, "commentFlag");

		String mp4Path=getString(jsonObject, "mp4Path");
		
		String shareUrl=getString(jsonObject, "shareUrl");
		 		
		String weixinUrl=getString(jsonObject, "weixinUrl");
		
		
		info.setNewsId(id);
		info.setTitle(title);
		info.setAuthor(author);
		info.setSummary(summary);
		info.setUrl(url);
		info.setTitleImg(titleImg);
		info.setFileUuid(fileUuid);
		info.setCommAmount(commAmount);
		info.setCommentFlag(commentFlag);
		info.setMp4Path(mp4Path);
		info.setShareUrl(shareUrl);
		info.setWeixinUrl(weixinUrl);
		return info;
	}

}

/*
 * Wraps the raw response text in a NewsContent without parsing it, so the body can be any format.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * 新闻内容解析类
 */
public class NewsContentParser extends AbstractParser<NewsContent> {
	private static final boolean DEBUG = false;

	@Override
	public NewsContent parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		NewsContent newsContent = new NewsContent();
		// The whole response is stored verbatim, including empty text. Because nothing is parsed,
		// this method itself never throws JSONException.
		newsContent.setContent(response);
		return newsContent;
	}

}

/*
 * Reads a reply envelope with code, message and a content field that holds a JSON array as text.
 * It parses each array element through NewsInfoParser into the news list of a
 * NewsRecommendMessage.
 */
package com.lorsanex.cloudread.module.news.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRecommendMessageParser extends AbstractParser<NewsRecommendMessage>{

    @Override
    protected NewsRecommendMessage parseInner(String jsonString) throws JSONException, IOException, BaseException, ParseException
    {
        JSONObject object = new JSONObject(jsonString);
        NewsRecommendMessage newsRecommendMessage = new NewsRecommendMessage();
        ArrayList<NewsInfo> list=new ArrayList<NewsInfo>();
        
        String code=getString(object, "code");
        String message=getString(object, "message");
        String content=getString(object, "content");
        // When content is empty or null the list stays empty but is still set, so callers get an
        // empty list rather than null. Non-empty content that is not a JSON array throws
        // JSONException.
        if(!TextUtils.isEmpty(content)){
        	JSONArray jsonArr = new JSONArray(content);
            if(jsonArr!=null){
            	for(int i=0;i<jsonArr.length();i++){
            		// Each element is read back as text and handed to a new NewsInfoParser, so
            		// items keep their array order.
            		String child = jsonArr.getString(i);
            		NewsInfo newsInfo=new NewsInfoParser().parse(child);
            		list.add(newsInfo);
            	}
            }
        }
        
        newsRecommendMessage.setCode(code);
        newsRecommendMessage.setMessage(message);
        newsRecommendMessage.setNewsList(list);
        return newsRecommendMessage;
    }

}

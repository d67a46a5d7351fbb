/*
 * Parses a JSON array of topics, keeping only the id, the title stripped of HTML and the image
 * link for each. It wraps the result in a TopicGroup.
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
 * 专题解析器
 */
public class TopicParser extends AbstractParser<TopicGroup> {

    private static final boolean DEBUG = false;

    @Override
    protected TopicGroup parseInner(String jsonString) throws JSONException, IOException, BaseException, ParseException {
        // The whole response must be a top-level array, and each element must be an object or
        // getJSONObject throws. Topics keep array order, and an empty array gives an empty topic
        // list.
        JSONArray jsArray = new JSONArray(jsonString);
        TopicGroup topicGroup = new TopicGroup();
        ArrayList<TopicInfo> list = new ArrayList<TopicInfo>();
        
        for (int i = 0; i < jsArray.length(); i++) {
        	JSONObject json= jsArray.getJSONObject(i);
        	TopicInfo topicInfo = new TopicInfo();
        	String id =getString(json,"id");
        	String title=Html.fromHtml(getString(json, "title")).toString();
        	String image =getString(json,"img");
        	topicInfo.setId(id);
        	topicInfo.setTitle(title);
        	topicInfo.setImg(image);
        	list.add(topicInfo);
        }
        
        topicGroup.setTopicList(list);
        return topicGroup;
    }
}

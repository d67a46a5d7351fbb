/*
 * Parses one topic page into a TopicInfo: its title, plus its list array, with each item parsed by
 * NewsInfoParser in order.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个专题解析器
 */
public class SingleTopicParser extends AbstractParser<TopicInfo> {
    private static final boolean DEBUG = false;

    @Override
    protected TopicInfo parseInner(String jsonString) throws JSONException,
            IOException, BaseException, ParseException {
        JSONObject object = new JSONObject(jsonString);
        TopicInfo topicInfo = new TopicInfo();
        ArrayList<NewsInfo> itemList = new ArrayList<NewsInfo>();
        String title = getString(object, "title");
        // The list key is required, and a missing or non-array value throws JSONException. The
        // title is kept as read, without the HTML stripping that TopicParser applies.
        JSONArray jsArray = object.getJSONArray("list");
        for (int i = 0; i < jsArray.length(); i++) {
            String child = jsArray.getString(i);
            NewsInfo newsInfo = new NewsInfoParser().parse(child);
            itemList.add(newsInfo);
        }
        topicInfo.setTitle(title);
        topicInfo.setItemList(itemList);
        return topicInfo;
    }

}

/*
 * Wraps the list of TopicInfo entries that TopicParser builds from a topic index response.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专题列表
 */
public class TopicGroup implements BaseType, Serializable {
    private static final long         serialVersionUID = 1L;
    /**
     * The getter returns this list itself, not a copy.
     */
    private ArrayList<TopicInfo> topicList;       // 专题列表

    public ArrayList<TopicInfo> getTopicList() {
        return topicList;
    }

    public void setTopicList(ArrayList<TopicInfo> topicList) {
        this.topicList = topicList;
    }

}

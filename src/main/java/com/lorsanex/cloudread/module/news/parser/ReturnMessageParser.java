/*
 * Maps a server reply onto ReturnMessage and accepts either of two reply shapes.
 */
package com.lorsanex.cloudread.module.news.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONObject;

/**
 * 返回消息解析器
 */
public class ReturnMessageParser extends AbsJsonParser<ReturnMessage> {

    @Override
    public ReturnMessage parser(JSONObject jsonObj) throws Exception {
        ReturnMessage returnMessage = new ReturnMessage();
        String code = getString(jsonObj, "code");
        // A reply without code falls back to its success value, so the outcome can be read from
        // getCode in both shapes.
        if (TextUtils.isEmpty(code)) {
            code = getString(jsonObj, "success");
        }
        String message = getString(jsonObj, "message");
        // When message is empty, content stands in as the message. content is still stored on its
        // own below, so both fields may hold the same text.
        if (TextUtils.isEmpty(message)) {
            message = getString(jsonObj, "content");
        }
        String content = getString(jsonObj, "content");
        String currentTime = getString(jsonObj, "currenttime");
        returnMessage.setCode(code);
        returnMessage.setMessage(message);
        returnMessage.setContent(content);
        returnMessage.setCurrentTime(currentTime);
        return returnMessage;
    }

}

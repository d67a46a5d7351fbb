/*
 * Reads a like reply shaped as an array whose first object carries code, like and value.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞解析器
 */
public class UpsCommentParser extends AbstractParser<UpsComment> {
    private static final boolean DEBUG = false;

    @Override
    protected UpsComment parseInner(String jsonString) throws JSONException,
            IOException, BaseException, ParseException {
        UpsComment ups = new UpsComment();
        JSONArray jsArray=new JSONArray(jsonString);
        // Only element 0 is read. An empty array throws JSONException, and any further elements
        // are ignored.
        JSONObject json=jsArray.getJSONObject(0);
        String code = getString(json, "code");
        String like = getString(json, "like");
        String value = getString(json, "value"); // 赞的数值
        ups.setCode(code);
        // Boolean.parseBoolean is true only for "true" in any letter case, so "1", "yes" or an
        // empty value all give false.
        ups.setLike(Boolean.parseBoolean(like));
        ups.setCount(value);
        return ups;
    }

}

/*
 * Parses an audio reply into a Radio only when its success field reads as "true"; otherwise the
 * result is null.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台解析器
 */
public class RadioParser extends AbstractParser<Radio> {

    @Override
    protected Radio parseInner(String jsonString) throws JSONException,
            IOException, BaseException, ParseException {
        Radio radio = null;
        JSONObject object = new JSONObject(jsonString);
        // success must be present, since getString throws JSONException on a missing key, and it
        // must read exactly "true".
        if (object.getString("success").equals("true")) {
            JSONObject jo = object.getJSONObject("audio");
            radio = new Radio();
            radio.setId(jo.getString("id"));
            // Every audio field uses a strict org.json getter, so any missing key throws instead
            // of leaving a default.
            radio.setDuration(jo.getInt("duration"));
            radio.setSource(jo.getString("source"));
            radio.setRadioUrl(jo.getString("radioUrl"));
            radio.setName(jo.getString("name"));
            radio.setSinger(jo.getString("singer"));
            radio.setUrl(jo.getString("url"));
        }
        return radio;
    }

}

/*
 * Extends SimpleParser so that, when built with a non-empty key, it stores the raw response string
 * in shared preferences under that key before parsing it the usual way.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.SimpleMessage;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.io.IOException;

import org.json.JSONException;

/**
 * <p><b>Description:</b><br>需要保持cookie的接口调用Parser
 */
public class CookieParser extends SimpleParser {

    private Boolean m_needCookie = false;
    private String m_key = "";
    public CookieParser(final String key) {
        // A null or empty key turns saving off, so this parser then acts exactly like
        // SimpleParser.
        if (null == key || key.isEmpty()) {
            this.m_needCookie = false;
            this.m_key = "";
        }
        else {
            this.m_needCookie = true;
            this.m_key = key;
        }
    }

    @Override
    protected SimpleMessage parseInner(final String response) throws JSONException, IOException, BaseException,
        ParseException {
        if (this.m_needCookie) {
            // Saving happens before parsing, so a response is stored even if parsing it later
            // fails.
            SharedPreferencesUtil.saveString(this.m_key, response);
        }
        return super.parseInner(response);
    }
}

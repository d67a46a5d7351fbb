/*
 * Parses a response object into a ReturnMessage with code, message, content and current time.
 * Alternate keys fill code and message when the usual keys are empty.
 */
package com.lorsanex.cloudread.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.ReturnMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnMessageParser extends AbstractParser<ReturnMessage> {

    private static final boolean DEBUG = false;
    @Override
    protected ReturnMessage parseInner(final String response) throws JSONException, IOException, BaseException,
        ParseException {
        final ReturnMessage returnMessage = new ReturnMessage();

        final JSONObject json = new JSONObject(response);
        String code = getString(json, "code");
        // Responses that carry "success" instead of "code" still yield a code string.
        if(  TextUtils.isEmpty(code)){
            code = getString(json, "success");
        }
        
        String message = getString(json, "message");
        // When message is empty, it takes content, so both fields can hold the same text.
        if(  TextUtils.isEmpty(message)){
            message = getString(json, "content");
        }
        
        String content = getString(json, "content");
        // The key is all lower case; a missing key gives "".
        String currentTime = getString(json, "currenttime");
       

        returnMessage.setCode(code);
        returnMessage.setMessage(message);
        returnMessage.setContent(content);
        returnMessage.setCurrentTime(currentTime);
        return returnMessage;
    }

}

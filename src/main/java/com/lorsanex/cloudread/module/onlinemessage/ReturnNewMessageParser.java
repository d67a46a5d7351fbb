/*
 * Parses a JSON response string into a ReturnNewMessage that holds only its "code" and "message"
 * fields.
 */
package com.lorsanex.cloudread.module.onlinemessage;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnNewMessageParser extends AbstractParser<ReturnNewMessage> {
	private static final boolean DEBUG = false;
     
	
    @Override
    protected ReturnNewMessage parseInner(String jsonString) throws JSONException, IOException,
            BaseException, ParseException {
        // A malformed string throws JSONException from this constructor before any field is read.
        final JSONObject json = new JSONObject(jsonString);
        ReturnNewMessage returnMessage = new ReturnNewMessage();
        
        // getInt and getString come from AbstractParser; any other keys in the object are ignored.
        returnMessage.setCode(getInt(json, "code"));
        returnMessage.setMessage(getString(json, "message")); 

        return returnMessage;
    }


}

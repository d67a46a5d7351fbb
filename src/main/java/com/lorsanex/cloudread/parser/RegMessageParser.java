package com.lorsanex.cloudread.parser;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.ReturnMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud-disk reply {code, message} of the move, rename, delete and upload-check calls, read into a
 * ReturnMessage with the same fall-backs as ReturnMessageParser ("success" for code, "content" for
 * message).
 */
public class RegMessageParser extends AbstractParser<ReturnMessage> {

    @Override
    protected ReturnMessage parseInner(final String response) throws JSONException, IOException,
            BaseException, ParseException {
        final ReturnMessage returnMessage = new ReturnMessage();
        final JSONObject json = new JSONObject(response);
        String code = getString(json, "code");
        if (TextUtils.isEmpty(code)) {
            code = getString(json, "success");
        }
        String message = getString(json, "message");
        if (TextUtils.isEmpty(message)) {
            message = getString(json, "content");
        }
        returnMessage.setCode(code);
        returnMessage.setMessage(message);
        return returnMessage;
    }

}

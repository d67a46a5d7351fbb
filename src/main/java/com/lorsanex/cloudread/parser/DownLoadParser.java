/*
 * Parses a response object into a DownLoadMessage that holds the cjVersion string and the cjUrls
 * array as a list of strings. A missing cjVersion gives "".
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.DownLoadMessage;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadParser extends AbstractParser<DownLoadMessage> {

    private static final boolean DEBUG = false;
    @Override
    protected DownLoadMessage parseInner(final String response)
            throws JSONException, IOException, BaseException, ParseException {

        final JSONObject json = new JSONObject(response);
        final DownLoadMessage downLoadMessage = new DownLoadMessage();
        final String version = getString(json, "cjVersion");
        // getJSONArray throws JSONException if cjUrls is missing or not an array. parse turns that
        // into a ParseException, or into a RedirectsException when the code is 10.
        final JSONArray url = json.getJSONArray("cjUrls");
        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < url.length(); i++) {
            // Keeps the array order; an empty array gives an empty list.
            list.add(url.getString(i));
        }

        downLoadMessage.setVersion(version);
        downLoadMessage.setUrls(list);
        return downLoadMessage;
    }

}

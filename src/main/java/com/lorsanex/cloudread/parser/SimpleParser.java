/*
 * Converts any JSON object response into a generic SimpleMessage. parseInner parses the string,
 * and parseJsonObject, parseValue and parseJsonArray then convert it recursively into nested maps
 * and lists with scalar values as strings. The map becomes the body, its code entry becomes the
 * message code, and the elements of the first JSON array met during the walk become the item list.
 * resultMap and firstArray live on the instance, so their values carry over between calls on the
 * same parser.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.SimpleMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Description:</b><br>单个数据的解析,包括列表数据的解析
 * <br>
 *
 */
public class SimpleParser extends AbstractParser<SimpleMessage> {

    private static final boolean DEBUG = false;

    /**
     * Starts as an empty map and is replaced only by a successful parse, so a failed parse leaves
     * the previous result in place.
     */
    private Map<String, Object> resultMap = new HashMap<String, Object>();

    /**
     * Created on the first array met and never cleared in this code, so later calls on the same
     * instance keep the first response's item list and add nothing to it.
     */
    private List<Map<String, Object>> firstArray = null;

    @Override
    protected SimpleMessage parseInner(final String response) throws JSONException, IOException, BaseException,
        ParseException {
        SimpleMessage resultMessage;
        // A null response gives a null message instead of an exception.
        if (response == null) {
            resultMessage = null;
        }
        else {

            // JSON errors are printed and swallowed, so malformed input still yields a message
            // built from the earlier resultMap, which is an empty map on first use.
            try {
                final JSONObject json = new JSONObject(response);
                this.resultMap = this.parseJsonObject(json);
            }
            catch (final JSONException e) {
                e.printStackTrace();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
            resultMessage = new SimpleMessage();
            // The code can be a string, or a list or map converted to text; if it is absent, the
            // message code is not set.
            if (this.resultMap.get("code") != null) {
                resultMessage.setCode(this.resultMap.get("code").toString());
            }
            if (this.firstArray != null) {
                resultMessage.setItemList(this.firstArray);
            }
            resultMessage.setBody(this.resultMap);
        }
        return resultMessage;
    }

    /**
     * A null object gives null. Each key is kept, and its value is converted by parseValue.
     */
    protected Map<String, Object> parseJsonObject(final JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = null;
        if (jsonObject != null) {
            map = new HashMap<String, Object>();
            final Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                final String keyString = keyIter.next();
                // opt returns JSONObject.NULL, not null, for a JSON null. That value reaches
                // parseValue, matches no type there and is stored as a null entry.
                Object itemObject = jsonObject.opt(keyString);
                if (itemObject != null) {
                    itemObject = this.parseValue(itemObject);
                    map.put(keyString, itemObject);
                }

            }
            return map;
        }
        else {
            return map;
        }
    }

    @SuppressWarnings ("unchecked")
    protected Object parseValue(final Object inputObject) throws JSONException {
        Object result = null;
        if (inputObject != null) {
            if (inputObject instanceof JSONArray) {

                // The field is created before the array is walked, so arrays nested inside the
                // first array never count as first. Which array is first depends on the
                // JSONObject's key iteration order.
                Boolean isFirst = false;
                if (this.firstArray == null) {
                    isFirst = true;
                    this.firstArray = new ArrayList<Map<String, Object>>();
                }

                result = this.parseJsonArray((JSONArray) inputObject);

                if (isFirst) {
                    // the first array met while walking the object becomes the item list
                    this.firstArray.addAll((Collection) result);
                }
            }
            else if (inputObject instanceof JSONObject) {
                result = this.parseJsonObject((JSONObject) inputObject);
            }
            else if (inputObject instanceof String || inputObject instanceof Boolean
                || inputObject instanceof Integer || inputObject instanceof Long) {
                // Scalars become strings; for example, true becomes "true" and 42 becomes "42".
                // Doubles and JSON null match no branch and give null, so {"price":1.5} maps price
                // to null.
                result = inputObject.toString();
            }
        }
        return result;
    }

    /**
     * Converts each element with parseValue, in order; a null array gives null.
     */
    protected List<Object> parseJsonArray(final JSONArray jsonArray) throws JSONException {
        List<Object> list = null;
        if (jsonArray != null) {
            list = new ArrayList<Object>();
            final int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Object itemObject = jsonArray.get(i);
                if (itemObject != null) {
                    itemObject = this.parseValue(itemObject);

                    list.add(itemObject);
                }
            }
            return list;
        }
        else {
            return list;
        }
    }

    /**
     * Unlike parseJsonObject, this copies the raw values into the map without converting them.
     */
    protected Map<String, Object> toMap(final JSONObject jsonObject) throws JSONException {
        final Map<String, Object> result = new HashMap<String, Object>();
        final Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final Object value = jsonObject.opt(key);

            result.put(key, value);
        }

        return result;
    }

}

/*
 * Base class for parsers that turn a raw response string into a model. The public parse method
 * delegates to the subclass's parseInner and maps failures to the app's exceptions. An IOException
 * becomes a ParseException. A JSONException becomes a RedirectsException when the response's code
 * field reads 10, and a ParseException otherwise. The static getters read one field from a
 * JSONObject and fall back to "", 0, 0.0 or false when the field is absent.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.exception.RedirectsException;
import com.lorsanex.cloudread.model.BaseType;

import java.io.IOException;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T extends BaseType> implements Parser<T> {
    private static final Logger LOG = Logger.getLogger(AbstractParser.class.getCanonicalName());

    private static final boolean DEBUG = false;

    /**
     * The response code that makes parse throw RedirectsException instead of ParseException.
     */
    private static final int NEED_LOGIN = 10;
    private static final int INIT_CODE = 0;
    private static final String CODE = "code";
    

    protected abstract T parseInner(String response) throws JSONException, IOException, BaseException, ParseException;

    /**
     * Gives "" when the field is absent or JSON null, so a caller that feeds the result to
     * Integer.valueOf gets a NumberFormatException for a missing field.
     */
    protected static String getString(JSONObject obj, String name) {
        String value = "";
        if (obj.has(name) && !obj.isNull(name)) {
            value = obj.optString(name, "");
        }
        return value;
    }
    
    /**
     * Reads obj[name][subName] and yields "" when either level is absent or null.
     */
    protected static String getString(JSONObject obj, String name,String subName) {
    	JSONObject childJson = new JSONObject();
        String value = "";
        if (obj.has(name) && !obj.isNull(name)) {
        	childJson = obj.optJSONObject(name);
            if (childJson.has(subName) && !childJson.isNull(subName)) {
            	value = childJson.optString(subName, "");
            }
        }
        return value;
    }

    /**
     * optInt also converts numeric strings; for example, "0510" gives 510, and a non-numeric value
     * gives 0.
     */
    protected static int getInt(JSONObject obj, String name) {
        int value = 0;
        if (obj.has(name)) {
            value = obj.optInt(name, 0);
        }
        return value;
    }

    protected static double getDouble(JSONObject obj, String name) {
        double value = 0;
        if (obj.has(name)) {
            value = obj.optDouble(name, 0);
        }
        return value;
    }

    protected static boolean getBoolean(JSONObject obj, String name) {
        boolean value = false;
        if (obj.has(name)) {
            value = obj.optBoolean(name,false);
        }
        return value;
    }
    @Override
    public final T parse(final String response) throws ParseException, BaseException, RedirectsException {
        try {
            return parseInner(response);
        }
        catch (final IOException e) {
            throw new ParseException(e.getMessage());
        }
        catch (final JSONException e) {
    		// The code stays 0 when the response is not a JSON object or its code is missing or
    		// non-numeric; for example, "" makes Integer.valueOf throw, and that exception is
    		// swallowed.
    		int code = 0;
			try {
				code = Integer.valueOf(getString(new JSONObject(response), AbstractParser.CODE));
			} catch (final Exception e1) {
			}
			if(code == NEED_LOGIN){
				throw new RedirectsException("需要重新登录");
			}
            throw new ParseException(e.getMessage());
        }
    }

}

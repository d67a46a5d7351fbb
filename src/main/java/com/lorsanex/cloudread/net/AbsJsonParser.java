/*
 * Turns a JSON reply string into a RespEntity. The status code comes from the top-level "code"
 * field and the payload from the subclass's parser. The static helpers read single fields and fall
 * back to false, 0 or "" when a key is absent.
 */
package com.lorsanex.cloudread.net;

import org.json.JSONObject;

/**
 * json解析器超类
 */
public abstract class AbsJsonParser<T> {
	/* 返回解析好的的实体类 */
	public abstract T parser(JSONObject json) throws Exception;

	/**
	 * Throws on malformed JSON. mCode stays 0 when "code" is missing, and parser receives the
	 * whole top-level object, not a nested field.
	 */
	protected RespEntity<T> getRespEntity(String jsonstr) throws Exception {
		RespEntity<T> entity = new RespEntity<T>();
		JSONObject json = new JSONObject(jsonstr);
		if (json.has("code"))
			entity.mCode = json.getInt("code");
		entity.mResp = parser(json);
		return entity;
	}

	public static boolean getBoolean(JSONObject object, String strName) {
		boolean boolResult = false;
		if (object.has(strName)) {
			boolResult = object.optBoolean(strName, false);
		}
		return boolResult;
	}

	public static double getDouble(JSONObject object, String strName) {
		double doubleResult = 0;
		if (object.has(strName)) {
			doubleResult = object.optDouble(strName, 0);
		}
		return doubleResult;
	}

	public static int getInt(JSONObject object, String strName) {
		int intResult = 0;
		if (object.has(strName)) {
			intResult = object.optInt(strName, 0);
		}
		return intResult;
	}

	public static String getString(JSONObject object, String strName) {
		String strResult = "";
		if (object.has(strName) && !object.isNull(strName)) {
			strResult = object.optString(strName, "");
		}
		return strResult;
	}

	/**
	 * Reads object[strName1][strName2] as text and yields "" when either level is missing or null,
	 * or when the first is not an object; for example {"a":5} with ("a","b") gives "".
	 */
	public static String getString(JSONObject object, String strName1,
			String strName2) {
		JSONObject inner = new JSONObject();
		String str = "";
		if (object.has(strName1) && !object.isNull(strName1)) {
			inner = object.optJSONObject(strName1);
			if (inner != null && inner.has(strName2) && !inner.isNull(strName2)) {
				str = inner.optString(strName2, "");
			}
		}
		return str;
	}
}

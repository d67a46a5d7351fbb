/*
 * Builds an XuanUserInfo from a JSON user-profile response, copying top-level fields through
 * AbstractParser's getString helper. A few fields get extra handling. The signature has its tags
 * stripped and its entities decoded. The e-mail prefers a backup address. The location string is
 * parsed as its own JSON object, and the privacy array is folded into a name-to-boolean map.
 * Malformed top-level or location JSON surfaces as a JSONException from parseInner.
 */
package com.lorsanex.cloudread.module.me.myInfo;

import android.text.Html;
import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XuanUserInfoParser extends AbstractParser<XuanUserInfo> {

    private final static boolean DEBUG = false;

    public XuanUserInfoParser() {
        super();
    }

    @Override
    public XuanUserInfo parseInner(String content) throws JSONException, IOException,
            BaseException, ParseException {
        XuanUserInfo userInfo = new XuanUserInfo();
        JSONObject jsonObject = new JSONObject(content);
        userInfo.setCode(getString(jsonObject, "code"));
        userInfo.setMessage(getString(jsonObject, "message"));
        userInfo.setUserType(getString(jsonObject, "userType"));
        userInfo.setUserId(getString(jsonObject, "userId"));
        userInfo.setUserName(getString(jsonObject, "userName"));
        userInfo.setNickName(getString(jsonObject, "nickName"));

        // The sign field is cleaned in two passes: filterStr drops tag-shaped runs, then
        // Html.fromHtml decodes entities, so "<b>a &amp; b</b>" becomes "a & b". An empty raw
        // value skips both passes and stores "".
        String rawSign = getString(jsonObject, "sign");
        String sign = "";
        if (!TextUtils.isEmpty(rawSign)) {
            sign = Html.fromHtml(filterStr(rawSign)).toString();
        }
        userInfo.setSignature(sign);

        userInfo.setPic50(getString(jsonObject, "pic50"));
        userInfo.setPic100(getString(jsonObject, "pic100"));
        userInfo.setPic120(getString(jsonObject, "pic120"));
        userInfo.setSex(getString(jsonObject, "genderCode"));
        userInfo.setBirthday(getString(jsonObject, "birthday"));
        // bakEmail wins when it has a value; only an empty one falls back to the plain email
        // field.
        String email = getString(jsonObject, "bakEmail");
        if (TextUtils.isEmpty(email)) {
           email = getString(jsonObject, "email");
        }
        userInfo.setEmail(email);
        userInfo.setQq(getString(jsonObject, "qq"));
        userInfo.setIndustryCode(getString(jsonObject, "industryCode"));
        // location arrives as a string that holds its own JSON object, so it is parsed a second
        // time; when it is empty, both location codes are left unset.
        String strLocation = getString(jsonObject, "location");
        if (!TextUtils.isEmpty(strLocation)) {
            JSONObject objLocation = new JSONObject(strLocation);
            userInfo.setLocation1Code(getString(objLocation, "location1"));
            userInfo.setLocation2Code(getString(objLocation, "location2"));
        }
        String strPrivacy = getString(jsonObject, "privacy");
        if (!TextUtils.isEmpty(strPrivacy)) {
            JSONArray arrayPrivacy = jsonObject.getJSONArray("privacy");
            Map<String, Boolean> privacyMap = new HashMap<String, Boolean>();
            for (int i = 0; i < arrayPrivacy.length(); i++) {
                JSONObject objPrivacy = arrayPrivacy.getJSONObject(i);
                String name = getString(objPrivacy, "name");
                String strValue = getString(objPrivacy, "value");
                // Any value containing "1" maps to false and every other value to true, so "1"
                // gives false and "0" gives true. A repeated name keeps the last entry's value.
                boolean bValue = strValue.contains("1") ? false : true;
                privacyMap.put(name, bValue);
            }
            userInfo.setPrivacyMap(privacyMap);
        }
        userInfo.setGroupName(getString(jsonObject, "groupName"));
        userInfo.setFriendsCount(getString(jsonObject, "friendsNumber"));
        userInfo.setBgImg(getString(jsonObject, "bgImg"));

        return userInfo;
    }

    /**
     * Removes every "<...>" run that has no ">" inside, e.g. "a<br/>b" becomes "ab"; a lone "<"
     * with no closing ">" is kept.
     */
    private String filterStr(String str) {
        String regEx = "<([^>]*)>";
        return str.replaceAll(regEx, "");
    }
}

/*
 * Builds a Prizes result from a JSON reply: the top-level code and message are copied, and the
 * "content" field, which holds a second JSON document as a string, is parsed again to read its
 * "itemlist" array. Each object in that array becomes one Prize, with the JSON keys mapped onto
 * the Prize setters, and all of them go into a list stored on the result.
 */
package com.lorsanex.cloudread.common.lottery;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizesParser extends AbstractParser<Prizes> {

    private static final boolean DEBUG = false;

    /**
     * Needs two parsing passes, because "content" is read as text first and only then turned into
     * a JSONObject, so a nested object is never read directly from root.
     */
    @Override
    protected Prizes parseInner(String jsonString) throws JSONException, IOException, BaseException, ParseException {
        JSONObject root = new JSONObject(jsonString);
        Prizes prizes = new Prizes();
        prizes.setCode(getString(root, "code"));
        prizes.setMessage(getString(root, "message"));

        ArrayList<Prize> list = new ArrayList<Prize>();
        String contentStr = getString(root, "content");
        // An empty or missing content string skips all item parsing, and the result then carries
        // an empty list.
        if (!TextUtils.isEmpty(contentStr)) {
            // optJSONArray gives null when "itemlist" is absent or is not an array, so that case
            // also leaves the list empty rather than throwing.
            JSONArray array = new JSONObject(contentStr).optJSONArray("itemlist");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        Prize prize = new Prize();
                        prize.setActNo(getString(obj, "actNo"));
                        prize.setActName(getString(obj, "actName"));
                        prize.setUserName(getString(obj, "userName"));
                        prize.setUserPhone(getString(obj, "userPhone"));
                        prize.setUserIp(getString(obj, "userIp"));
                        // The server's "pz" keys (pzNo, pzName, pzLevel, pzType, pzUrl) feed the
                        // Prize fields named prize*, and "spend" and "datetime" feed spendPoint
                        // and prizeTime.
                        prize.setPrizeNo(getString(obj, "pzNo"));
                        prize.setPrizeName(getString(obj, "pzName"));
                        prize.setPrizeLevel(getString(obj, "pzLevel"));
                        prize.setPrizeType(getString(obj, "pzType"));
                        prize.setPrizeImgUrl(getString(obj, "pzUrl"));
                        prize.setSpendPoint(getString(obj, "spend"));
                        prize.setPrizeTime(getString(obj, "datetime"));
                        prize.setGrantState(getString(obj, "grantState"));
                        prize.setRecordId(getString(obj, "recordId"));
                        prize.setType(getString(obj, "type"));
                        prize.setTrophyCode(getString(obj, "trophyCode"));
                        list.add(prize);
                    }
                }
            }
        }
        // A list is always set, even when empty, so callers never get a null prize list from this
        // parser.
        prizes.setPrizes(list);
        return prizes;
    }
}

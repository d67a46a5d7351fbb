/*
 * Builds one Prize from a JSON response. Code and message come from the top level, and the prize
 * and winner fields come from the object stored as a string under "content". When content is
 * empty, only code and message are set. The "prizeImgURL" key supplies the image URL that
 * LuckyAdapter later loads.
 */
package com.lorsanex.cloudread.common.lottery;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 奖励信息JSON解析类
 */
public class PrizeParser extends AbstractParser<Prize> {
	private static final boolean DEBUG = false;
	
	@Override
	protected Prize parseInner(String response) throws JSONException, IOException, BaseException, ParseException {
        JSONObject json = new JSONObject(response);
        Prize prize = new Prize();
        prize.setCode(getString(json, "code"));
        prize.setMessage(getString(json, "message"));
        String content = getString(json, "content");
        // content holds JSON text inside a string, so it is parsed a second time; malformed
        // content makes parseInner throw JSONException.
        if(!TextUtils.isEmpty(content)) {
        	JSONObject jsonObject = new JSONObject(content);
            prize.setPrizeCode(getString(jsonObject, "prizeCode"));
            prize.setPrizeCodeDes(getString(jsonObject, "prizeCodeDes"));
            prize.setUserName(getString(jsonObject, "userName"));
            prize.setUserScore(getString(jsonObject, "userScore"));
            prize.setPrizeNo(getString(jsonObject, "prizeNo"));
            prize.setPrizeName(getString(jsonObject, "prizeName"));
            prize.setPrizeImgUrl(getString(jsonObject, "prizeImgURL"));
            prize.setPrizeType(getString(jsonObject, "prizeType"));
            prize.setPrizeMemo(getString(jsonObject, "prizeMemo"));
            prize.setPrizeLevel(getString(jsonObject, "prizeLevel"));
            prize.setRecordId(getString(jsonObject, "recordId"));
        }
        return prize;
	}

}

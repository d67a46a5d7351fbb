/*
 * Builds one Lottery from a JSON response. Code and message come from the top level, and the
 * activity fields come from the object stored as a string under "content". When content is empty,
 * only code and message are set. The "advertImgURL" key supplies the activity image URL, and
 * actCount is set to 1 for each parsed activity.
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
 * 抽奖活动json解析类
 */
public class LotteryParser extends AbstractParser<Lottery>{
	private static final boolean DEBUG = false;
	
	@Override
	protected Lottery parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
        JSONObject json = new JSONObject(response);
        Lottery lottery = new Lottery();
        lottery.setCode(getString(json, "code"));
        lottery.setMessage(getString(json, "message"));
        String content = getString(json, "content");
        // content holds JSON text inside a string, so it is parsed a second time; malformed
        // content makes parseInner throw JSONException.
        if(!TextUtils.isEmpty(content)) {
        	JSONObject jsonObject = new JSONObject(content);
            lottery.setSysId(getString(jsonObject, "sysId"));
            lottery.setSysName(getString(jsonObject, "sysName"));
            lottery.setOpenState(getString(jsonObject, "openState"));
            lottery.setActNo(getString(jsonObject, "actNo"));
            lottery.setActName(getString(jsonObject, "actName"));
            lottery.setActBeginTime(getString(jsonObject, "actBeginTime"));
            lottery.setActEndTime(getString(jsonObject, "actEndTime"));
            lottery.setActStatus(getString(jsonObject, "actStatus"));
            lottery.setActStatusDes(getString(jsonObject, "actStatusDes"));
            lottery.setActImgURL(getString(jsonObject, "advertImgURL"));
            lottery.setActCount(1);
        }
        return lottery;
	}
	
}

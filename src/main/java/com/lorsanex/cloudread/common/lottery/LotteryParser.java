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
	protected Lottery parseInner(String parser) throws JSONException,
			IOException, BaseException, ParseException {
        JSONObject json = new JSONObject(parser);
        Lottery li = new Lottery();
        li.setCode(getString(json, "code"));
        li.setMessage(getString(json, "message"));
        String content = getString(json, "content");
        if(!TextUtils.isEmpty(content)) {
        	JSONObject jsonObject = new JSONObject(content);
            li.setSysId(getString(jsonObject, "sysId"));
            li.setSysName(getString(jsonObject, "sysName"));
            li.setOpenState(getString(jsonObject, "openState"));
            li.setActNo(getString(jsonObject, "actNo"));
            li.setActName(getString(jsonObject, "actName"));
            li.setActBeginTime(getString(jsonObject, "actBeginTime"));
            li.setActEndTime(getString(jsonObject, "actEndTime"));
            li.setActStatus(getString(jsonObject, "actStatus"));
            li.setActStatusDes(getString(jsonObject, "actStatusDes"));
            li.setActImgURL(getString(jsonObject, "advertImgURL"));
            li.setActCount(1);
        }
        return li;
	}
	
}

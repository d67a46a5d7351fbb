package com.lorsanex.cloudread.module.news.living.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingMessageParser extends AbstractParser<LivingMessageInfo>{

	
	@Override
	protected LivingMessageInfo parseInner(String parser)throws JSONException,
			IOException, BaseException, ParseException {
		LivingMessageInfo livingMessageInfo = new LivingMessageInfo();
		JSONObject json = new JSONObject(parser);
		livingMessageInfo.setCode(getString(json, "code"));
		// The "content" field holds a nested JSON object encoded as a string. It is parsed a
		// second time here before its fields are read.
		JSONObject jb = new JSONObject(getString(json, "content"));
		livingMessageInfo.setAppId(getString(jb, "appId"));
		livingMessageInfo.setId(getString(jb, "id"));
		livingMessageInfo.setLiveId(getString(jb, "liveId"));
		livingMessageInfo.setRelationId(getString(jb, "relationId"));
		livingMessageInfo.setSourceType(getString(jb, "sourceType"));
		livingMessageInfo.setUrl(getString(jb, "url"));
		livingMessageInfo.setResolutions(getString(jb, "resolutions"));
		
		return livingMessageInfo;
	}

}

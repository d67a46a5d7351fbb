/*
 * Parses a live-stream message response into a LivingMessageInfo. The top-level "code" is read
 * first. The "content" value is then read as text and parsed again as its own JSON object, and the
 * stream fields come from that inner object.
 */
package com.lorsanex.cloudread.module.news.living.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LivingMessageParser extends AbstractParser<LivingMessageInfo>{

	
	@Override
	protected LivingMessageInfo parseInner(String response)throws JSONException,
			IOException, BaseException, ParseException {
		LivingMessageInfo livingMessageInfo = new LivingMessageInfo();
		JSONObject json = new JSONObject(response);
		livingMessageInfo.setCode(getString(json, "code"));
		// The content value is turned back into a JSONObject, so it must hold JSON object text. If
		// it does not, the JSONObject constructor throws JSONException and no info is returned.
		JSONObject content = new JSONObject(getString(json, "content"));
		livingMessageInfo.setAppId(getString(content, "appId"));
		livingMessageInfo.setId(getString(content, "id"));
		livingMessageInfo.setLiveId(getString(content, "liveId"));
		livingMessageInfo.setRelationId(getString(content, "relationId"));
		livingMessageInfo.setSourceType(getString(content, "sourceType"));
		livingMessageInfo.setUrl(getString(content, "url"));
		livingMessageInfo.setResolutions(getString(content, "resolutions"));
		
		return livingMessageInfo;
	}

}

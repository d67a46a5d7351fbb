/*
 * Maps one video JSON object onto a VideoJsonMessage, with the name key feeding the title.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsonParser extends AbstractParser<VideoJsonMessage> {
	private static final boolean DEBUG = false;

	@Override
	public VideoJsonMessage parseInner(String jsonString)
			throws JSONException, IOException,
			BaseException, ParseException {
		VideoJsonMessage videoJsonMessage = new VideoJsonMessage();
		JSONObject object = new JSONObject(jsonString);
		// All seven reads use strict getters, so each key must exist or JSONException is thrown,
		// and nothing is defaulted. id must also be numeric.
		videoJsonMessage.setId(object.getLong("id"));
		videoJsonMessage.setTitle(object.getString("name"));
		videoJsonMessage.setDescription(object.getString("description"));
		videoJsonMessage.setImgPath(object.getString("imgPath"));
		videoJsonMessage.setFlvPath(object.getString("flvPath"));
		videoJsonMessage.setCoverPath(object.getString("coverPath"));
		videoJsonMessage.setMp4Path(object.getString("mp4Path"));
		return videoJsonMessage;
	}

}

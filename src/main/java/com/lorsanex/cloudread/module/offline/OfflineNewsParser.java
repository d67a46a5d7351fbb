/*
 * Builds an OfflineNewsMessage from one JSON object string, reading seven text fields through the
 * getString helper inherited from AbstractParser and copying each onto the message.
 */
package com.lorsanex.cloudread.module.offline;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 新闻详细信息解析
 */
public class OfflineNewsParser  extends AbstractParser<OfflineNewsMessage>{
	
	private static final boolean DEBUG = false;
	
	@Override
	protected OfflineNewsMessage parseInner(String jsonString)
			throws JSONException, IOException, BaseException, ParseException {
		// Text that is not a JSON object fails here with JSONException, which the method declares.
		JSONObject json=new JSONObject(jsonString);
		OfflineNewsMessage newsinfo = new OfflineNewsMessage();
        String id = this.getString(json, "id");
        String title = this.getString(json, "title");
        String author = this.getString(json, "author");
        String mabstract = this.getString(json, "abstract");
        String origin = this.getString(json, "origin");
        String fullFormatTime = this.getString(json, "fullFormatTime");
        String time =this.getString(json, "time");
        
		newsinfo.setAuthor(author);
		newsinfo.setFullFormatTime(fullFormatTime);
		// The id must be decimal integer text; anything else makes Integer.valueOf throw
		// NumberFormatException, which is unchecked and outside the declared throws.
		newsinfo.setId(Integer.valueOf(id)); 
		newsinfo.setMabstract(mabstract);
		newsinfo.setOrigin(origin);
		newsinfo.setTime(time);
		newsinfo.setTitle(title);
		return newsinfo;
	}
}

/*
 * Declares the JSON-object parser whose result type is a list of album items; the album list task
 * passes it to its base request.
 */
package com.lorsanex.cloudread.net.parser;

import com.lorsanex.cloudread.module.album.AlbumItem;
import com.lorsanex.cloudread.net.AbsJsonParser;

import java.util.List;

import org.json.JSONObject;

public class BasicResponseParser extends AbsJsonParser<List<AlbumItem>>{

	@Override
	public List<AlbumItem> parser(JSONObject jsonObj) throws Exception {
		return null;
	}

}

/*
 * Turns an album-list JSON reply into AlbumItem objects, one for each element of content.itemList.
 */
package com.lorsanex.cloudread.module.album;

import com.lorsanex.cloudread.net.AbsJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumJsonParser extends AbsJsonParser<List<AlbumItem>> {

	@Override
	public List<AlbumItem> parser(JSONObject obj) throws Exception {
		List<AlbumItem> list = new ArrayList<AlbumItem>();
		// A code other than 200 returns an empty list rather than throwing; a missing field in an
		// item throws from getString or getInt.
		if(200 == obj.getInt("code")){
			JSONArray array = obj.getJSONObject("content").getJSONArray("itemList");
			for(int i=0;i<array.length();i++){
				final JSONObject itemObj = array.getJSONObject(i);
				AlbumItem item = new AlbumItem();
				item.setmAlbumID(itemObj.getString("id"));
				item.setmImageCount(itemObj.getInt("imageCount"));
				// The display name is read from "titleChecking".
				item.setmAlbumName(itemObj.getString("titleChecking"));
				item.setmCreateTime(itemObj.getString("createTime"));
				item.setmCoverImageUri(itemObj.getString("coverUrl"));
				list.add(item);
			}
			
		}
		return list;
	}

}

/*
 * Converts the album image-list reply into ImageItem objects. Each item is stamped with the ID and
 * name of the album passed in, since the reply entries are not read for them.
 */
package com.lorsanex.cloudread.module.album.imagebroswer;

import com.lorsanex.cloudread.module.album.AlbumItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册图片JSON解析器
 */
public class ImageJsonParser {

	/**
	 * 解析内容
	 * 
	 * @param json
	 *            从服务端获取的json
	 * @param ablumItem 
	 *            图片所属相册
	 * @return 包含有效的ImageMode的列表
	 */
	public static List<ImageItem> parse(String json, AlbumItem ablumItem) {
		List<ImageItem> list = new ArrayList<ImageItem>();
		try {
			JSONObject obj = new JSONObject(json);
			// A reply with a non-200 code yields an empty list, not an error.
			if (200 == obj.getInt("code")) {
				JSONObject content = obj.getJSONObject("content");
				JSONArray items = content.getJSONArray("itemList");
				for (int i = 0; i < items.length(); i++) {
					JSONObject itemObj = items.getJSONObject(i);
					ImageItem item = new ImageItem();
					// getString throws if any of these keys is missing, so one malformed entry
					// stops the loop.
					item.setmImageID(itemObj.getString("id"));
					item.setmStoreFileM(itemObj.getString("mpicUrl"));
					item.setmStoreFileO(itemObj.getString("opicUrl"));
					item.setmStoreFileQ(itemObj.getString("qpicUrl"));
					item.setmStoreFileS(itemObj.getString("spicUrl"));
					item.setmStoreFileT(itemObj.getString("tpicUrl"));
					item.setmCreateTime(itemObj.getString("createTime"));
					item.setmAlbumID(ablumItem.getmAlbumID());
					item.setmAlbumName(ablumItem.getmAlbumName());
					list.add(item);
				}
			}
		} catch (JSONException e) {
			// The error is only logged, and items added before the failing entry are still
			// returned.
			e.printStackTrace();
		}
		return list;
	}
}

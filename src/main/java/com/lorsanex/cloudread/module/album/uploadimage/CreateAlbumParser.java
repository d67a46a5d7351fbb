/*
 * Parses the create-album JSON: it always reads "code" and reads "content" as the album ID only
 * when the code equals "200", so on other codes the ID stays null.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONObject;

public class CreateAlbumParser extends AbsJsonParser<CreateAlbumResponse> {

	@Override
	public CreateAlbumResponse parser(JSONObject obj) throws Exception {
		CreateAlbumResponse resp = new CreateAlbumResponse();
		resp.setmRespCode(obj.getString("code"));
		if ("200".equals(resp.getmRespCode())) {
			resp.setmAlbumID(obj.getString("content"));
		}
		return resp;
	}

}

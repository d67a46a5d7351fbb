/*
 * Turns the reply's content array into a SimpRecent, keeping only non-empty avatar180 URLs; a
 * missing content or avatar180 key makes the parse throw.
 */
package com.lorsanex.cloudread.module.me;

import android.text.TextUtils;

import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpRecentParser extends AbsJsonParser<SimpRecent>{

	@Override
	public SimpRecent parser(JSONObject jsonObj) throws Exception {
		JSONArray array = jsonObj.getJSONArray("content");
		SimpRecent response = new SimpRecent();
		for (int i = 0, len = array.length(); i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			String avatar = obj.getString("avatar180");
			if (!TextUtils.isEmpty(avatar)) {
				response.mAvatars.add(avatar);
			}
			// newestTime comes from the first element only; optString yields an empty string if
			// that key is absent.
			if(i==0){
				response.newestTime = obj.optString("newestTime");
			}
		}
		return response;
	}

}

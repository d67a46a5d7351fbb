/*
 * Turns a response object into footprint records: when its code is 200, each entry of itemList
 * becomes one record, and any other code yields an empty list.
 */
package com.lorsanex.cloudread.module.footprint;

import com.lorsanex.cloudread.net.AbsJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FootprintRecordParser extends AbsJsonParser<List<FootprintRecord>> {

	@Override
	public List<FootprintRecord> parser(JSONObject jsonObj) throws Exception {
		List<FootprintRecord> datas = new ArrayList<FootprintRecord>();
		
		if(200 == jsonObj.getInt("code")){
			JSONArray items = jsonObj.getJSONArray("itemList");
			for(int i=0; i<items.length(); i++){
				JSONObject recordObj = items.getJSONObject(i);
				FootprintRecord record = new FootprintRecord();
				// getString and getLong throw when a key is missing, failing the whole parse; the
				// coordinates use optDouble, which gives NaN instead.
				record.setmID(recordObj.getString("id"));
				record.setmSignContent(recordObj.getString("content"));
				record.setmPOIName(recordObj.getString("address"));
				record.setmSignTime(recordObj.getLong("time"));
				record.setmLongitude(recordObj.optDouble("lon"));
				record.setmLatitude(recordObj.optDouble("lat"));
				datas.add(record);
			}
		}
		return datas;
	}
}

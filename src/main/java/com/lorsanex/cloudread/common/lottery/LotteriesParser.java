/*
 * Turns the JSON text of the lottery list response into a Lotteries holder. The code and message
 * come from the top-level object, and one Lottery is built for each non-empty object in the
 * "itemlist" array inside the nested "content" JSON.
 */
package com.lorsanex.cloudread.common.lottery;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteriesParser extends AbstractParser<Lotteries>{
	private static final boolean DEBUG = false;
	@Override
	protected Lotteries parseInner(String response) throws JSONException, IOException, BaseException, ParseException {
		JSONObject json=new JSONObject(response);
		Lotteries lotteries=new Lotteries();
		lotteries.setCode(getString(json, "code"));
		lotteries.setMessage(getString(json, "message"));
		// The list is set on the result in every case, so a missing content or itemlist gives an
		// empty list.
		ArrayList<Lottery> list=new ArrayList<Lottery>();
		String content=getString(json, "content");
		if(!TextUtils.isEmpty(content)){
			// optJSONArray returns null when itemlist is absent or is not an array, and the check
			// below then skips the loop.
			JSONArray jsonArray=new JSONObject(content).optJSONArray("itemlist");
			if(jsonArray!=null){
				for(int i=0;i<jsonArray.length();i++){
					// getJSONObject throws JSONException for an element that is not an object,
					// which ends the whole parse.
					JSONObject itemJson=jsonArray.getJSONObject(i);
					// Empty objects are skipped, so the list can be shorter than the array; for
					// example, three elements with one "{}" give two lotteries.
					if(itemJson!=null && !"{}".equals(itemJson.toString())){
						Lottery lottery=new Lottery();
						lottery.setActNo(getString(itemJson, "actNo"));
						lottery.setActName(getString(itemJson, "actName"));
						lottery.setActBeginTime(getString(itemJson, "actBeginTime"));
						lottery.setActEndTime(getString(itemJson, "actEndTime"));
						lottery.setActStatus(getString(itemJson, "actStatus"));
						lottery.setActStatusDes(getString(itemJson, "actStatusDes"));
						// Some JSON keys differ from the setter names: advertImgURL feeds
						// setActImgURL and spend feeds setSpendPoint.
						lottery.setActImgURL(getString(itemJson, "advertImgURL"));
						lottery.setActUrl(getString(itemJson, "actUrl"));
						lottery.setActCreateTime(getString(itemJson, "actCreateTime"));
						lottery.setType(getString(itemJson, "type"));
						lottery.setCount(getString(itemJson, "count"));
						lottery.setSpendPoint(getString(itemJson, "spend"));
						list.add(lottery);
					}
				}
			}
		}
		lotteries.setLotteries(list);
		return lotteries;
	}
}

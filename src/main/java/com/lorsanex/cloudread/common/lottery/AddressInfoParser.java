/*
 * Turns the JSON text of the address lookup response into an AddressInfo. The code and message
 * come from the top-level object, and the address fields come from a nested object held in the
 * "content" member. Each value is read with the inherited getString helper.
 */
package com.lorsanex.cloudread.common.lottery;

import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoParser extends AbstractParser<AddressInfo> {
	private static final boolean DEBUG = false;
	@Override
	protected AddressInfo parseInner(String response) throws JSONException, IOException, BaseException, ParseException {
		JSONObject json=new JSONObject(response);
		AddressInfo addressInfo=new AddressInfo();
		addressInfo.setCode(getString(json, "code"));
		addressInfo.setMessage(getString(json, "message"));
		// content is fetched as a string and parsed again as its own JSON object. When it is
		// empty, only code and message are filled and every address field is left unset.
		String content=getString(json, "content");
		if(!TextUtils.isEmpty(content)){
			JSONObject jsonObject=new JSONObject(content);
			addressInfo.setUserId(getString(jsonObject, "userId"));
			addressInfo.setUserName(getString(jsonObject, "userName"));
			addressInfo.setProvinceId(getString(jsonObject, "provinceId"));
			addressInfo.setProvinceName(getString(jsonObject, "provinceName"));
			addressInfo.setCityId(getString(jsonObject, "cityId"));
			addressInfo.setCityName(getString(jsonObject, "cityName"));
			addressInfo.setCountryId(getString(jsonObject, "countryId"));
			addressInfo.setCountryName(getString(jsonObject, "countryName"));
			addressInfo.setAddress(getString(jsonObject, "address"));
			addressInfo.setZipCode(getString(jsonObject, "zipCode"));
			addressInfo.setTelphone(getString(jsonObject, "telphone"));
			addressInfo.setMobile(getString(jsonObject, "mobile"));
			addressInfo.setEmail(getString(jsonObject, "email"));
			// The JSON key "isDefault" is stored through setDefault.
			addressInfo.setDefault(getString(jsonObject, "isDefault"));
		}
		return addressInfo;
	}
}

/*
 * Builds a SignResponse from the JSON's "code" and "message" fields; a missing key makes getInt or
 * getString throw, and the exception propagates.
 */
package com.lorsanex.cloudread.module.footprint;

import com.lorsanex.cloudread.net.AbsJsonParser;

import org.json.JSONObject;

public class SignResponseParser extends AbsJsonParser<SignResponse> {

	@Override
	public SignResponse parser(JSONObject jsonObj) throws Exception {
		SignResponse response = new SignResponse();
		response.setmCode(jsonObj.getInt("code"));
		response.setmMessage(jsonObj.getString("message"));
		return response;
	}

}

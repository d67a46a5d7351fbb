/*
 * Builds a GET URL for a thumbnail on a fixed vdisk endpoint by appending form-encoded query
 * parameters, leaving out any parameter whose value is null.
 */
package com.lorsanex.cloudread.vdisk.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetUtils {
	public static String getThumbUrl(String fid,String createTime, String type, String fileEnd, String tk){
		String base_url = "http://vdisk.example/vdiskapi/vdisk/control/";
		// The type argument goes into the s parameter and fileEnd into ext; a null fileEnd, for
		// example, simply drops ext from the query.
		String url = getPairUrl(base_url+"view.do",
				new BasicNameValuePair("interface", "1"),
				new BasicNameValuePair("fid", fid),
				new BasicNameValuePair("ct", createTime),
				new BasicNameValuePair("ext", fileEnd),
				new BasicNameValuePair("s", type),
				new BasicNameValuePair("tk", tk));
		return url;
	}
	
	private static String getPairUrl(String url, NameValuePair... nameValuePairs) {  
        if (nameValuePairs != null) {  
            // Values are form-encoded as UTF-8 and joined with &, so a value of a b is sent as
            // a+b; the ? is appended even when every value was null.
            String query = URLEncodedUtils.format(stripNulls(nameValuePairs), "UTF-8");  
            return url+"?"+query;  
        }  
        return url;  
    }  

    private static List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {  
        List<NameValuePair> params = new ArrayList<NameValuePair>();  
        for (int i = 0; i < nameValuePairs.length; i++) {  
            NameValuePair param = nameValuePairs[i];  
            if (param.getValue()!=null) {  
                params.add(param);  
            }  
        }  
        return params;  
    }  
}

/*
 * Orders date-group keys newest first by parsing them with the album date format. A key that fails
 * to parse counts as time 0, so it sorts after any date later than 1970.
 */
package com.lorsanex.cloudread.module.album;

import com.lorsanex.cloudread.constant.SysConstants;

import java.text.ParseException;
import java.util.Comparator;

public class DateStrComparator implements Comparator<String> {

	@Override
	public int compare(String d1, String d2) {
		int ret = 0;
		long creatTime = convert2long(d1);
		Long creatTimeObj = convert2long(d2);

		// The boxed Long is unboxed here, so the values are compared by number.
		if (creatTime != creatTimeObj) {
			if(creatTime > creatTimeObj) {
				ret = -1;
			}
			else if (creatTime < creatTimeObj) {
				ret = 1;
			}
		}
		
		return ret;
	}
	
	private static long convert2long(String date) {
		long time = 0;
		try {
			time = SysConstants.sAlbumDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
		return time;
	}

}

/*
 * Converts between date-time strings, epoch milliseconds and short relative labels, using
 * SimpleDateFormat in the device's default time zone and locale. Each method builds its own
 * formatter for every call, so the class keeps no state and its methods can be called in any
 * order. Failures print a stack trace and return a fallback, which is an empty string, 0 or the
 * unchanged input depending on the method.
 */
package com.lorsanex.cloudread.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/**
	 * Labels a "yyyy-MM-dd HH:mm:ss" time by its age: seconds under a minute, minutes under an
	 * hour, hours under a day, whole days plus clock time under three days, otherwise the plain
	 * date. Each bound is exclusive, so an offset of exactly 60000 ms, zero or a future time falls
	 * to the plain-date branch. For example, 150000 ms gives 150000/60000 = 2 and so "2分钟前". Empty
	 * input or a parse failure returns "".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDayDes(String time){
		String retime = "";
		if (TextUtils.isEmpty(time)) {
    		retime = "";
    	}else{
    		try {
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			Date t = sdf.parse(time);
    			long times = t.getTime();
    			long timeOffset = System.currentTimeMillis()-times;
    			if (timeOffset<60000&&timeOffset>0) {
    				retime = (timeOffset/1000)+"秒钟前";
    			}else if (timeOffset>60000&&timeOffset<3600000) {
    				retime = (timeOffset/(60*1000))+"分钟前";
    			}else if (timeOffset>3600000&&timeOffset<86400000) {
    				retime = (timeOffset/(60*60*1000))+"小时前";
    			}else if (timeOffset>86400000&&timeOffset<259200000) {
    				SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    				String ti = sdfTime.format(new Date(times));
    				retime = (timeOffset/(86400000))+"天前 "+ti;
				}else{
					SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");
	    			retime = sdfShort.format(new Date(times));
				}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
		return retime;
	}
	/**
	 * @Title: getLongTime
	 * @param @param time
	 * @param @return
	 * @return long
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getLongTime(String time) {
		// Empty input or a ParseException leaves the result at 0, which a caller cannot tell apart
		// from the epoch itself.
		long retime = 0;
		if (!TextUtils.isEmpty(time)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(time);
				retime = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return retime;
	}
	
	/**
	 * Only ParseException is caught, so an invalid pattern makes the SimpleDateFormat constructor
	 * throw IllegalArgumentException out of this method.
	 */
	@SuppressLint({"SimpleDateFormat","DefaultLocale"})
	public static long getLongTime(String time,String simpStr) {
		long retime = 0;
		if (!TextUtils.isEmpty(time)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(simpStr);
				Date date = sdf.parse(time);
				retime = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return retime;
	}
	
	/**
	 * 获得当前日期
	 * 格式：yyyyMMdd
	 * @Title: getCurrentDate
	 * @param @return String
	 */
	@SuppressLint({"SimpleDateFormat","DefaultLocale"})
	public static String getCurrentDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String time = format.format(new Timestamp(System.currentTimeMillis()));
		return time;
	}
	
	@SuppressLint({"SimpleDateFormat","DefaultLocale"})
	public static String getCurrentDate(String simpStr) {
		SimpleDateFormat format = new SimpleDateFormat(simpStr);
		String time = format.format(new Timestamp(System.currentTimeMillis()));
		return time;
	}
	
	/**
	 * @Title: getDateTime
	 * @param @param simpStr
	 * @param @param longtime
	 * @param @return
	 * @return String
	 */
	@SuppressLint({"SimpleDateFormat","DefaultLocale"})
	public static String getDateTime(String simpStr, String longtime) {
		// longtime is epoch milliseconds written as decimal text; the broad catch turns a bad
		// number or a bad pattern into an empty result.
		String time = "";
		if (!TextUtils.isEmpty(longtime)) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(simpStr);
				time = format.format(new Timestamp(Long.parseLong(longtime)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	/**
	 * parse(String) stops once the pattern is matched, so input that also carries seconds still
	 * parses; text that does not match comes back unchanged rather than empty.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate(String time) {
		String retime;
		if (TextUtils.isEmpty(time)) {
			retime = "";
		}else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date t = sdf.parse(time);
				SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");
				retime = sdfShort.format(t);
			} catch (ParseException e) {
				retime = time;
				e.printStackTrace();
			}

		}
		return retime;
	}

	/**
	 * Parses with oriSimpStr and formats with simpStr; only a ParseException returns the input
	 * unchanged, while a bad pattern throws.
	 */
	public static String getTime(String time, String oriSimpStr, String simpStr) {
		String retime;
		if (TextUtils.isEmpty(time)) {
			retime = "";
		}else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(oriSimpStr);
				Date t = sdf.parse(time);
				SimpleDateFormat sdfShort = new SimpleDateFormat(simpStr);
				retime = sdfShort.format(t);
			} catch (ParseException e) {
				retime = time;
				e.printStackTrace();
			}

		}
		return retime;
	}

	public static String getMinuteDate(String time) {
		String retime;
		if (TextUtils.isEmpty(time)) {
			retime = "";
		}else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date t = sdf.parse(time);
				SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				retime = sdfShort.format(t);
			} catch (ParseException e) {
				retime = time;
				e.printStackTrace();
			}

		}
		return retime;
	}
	
	/**
	 * Missing or empty parts keep the defaults {1980, 1, 1}; for example, "-5" splits into "" and
	 * "5" and gives {1980, 5, 1}. More than three parts throws ArrayIndexOutOfBoundsException, and
	 * a non-numeric part throws NumberFormatException.
	 */
	public static int[] getDateArray(String dates) {
		String[] datesStrings = dates.split("-");
		int[] intForDates = {1980, 1, 1};
		for (int i = 0; i < datesStrings.length; i++) {
			if (!TextUtils.isEmpty(datesStrings[i])) {
				intForDates[i] = Integer.parseInt(datesStrings[i]);
			}
		}
		return intForDates;
	}
	
	/**
	 * Uses the same scheme as getDateArray with defaults {0, 0, 0}, so "12:30" gives {12, 30, 0}.
	 */
	public static int[] getTimeArray(String times) {
		String[] timesStrings = times.split(":");
		int[] intForTimes = {0, 0, 0};
		for (int i = 0; i < timesStrings.length; i++) {
			if (!TextUtils.isEmpty(timesStrings[i])) {
				intForTimes[i] = Integer.parseInt(timesStrings[i]);
			}
		}
		return intForTimes;
	}
	
	/**
	 * 获取当前日期时间
	 * @Title: getCurrentTime
	 * @param @return String
	 */
	@SuppressLint({"SimpleDateFormat","DefaultLocale"})
	public static String getCurrentTime() {
		// Produces the same form that getDayDes, getLongTime(String) and getMinuteDate parse.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(new Timestamp(System.currentTimeMillis()));
		return time;
	}
	
	

}

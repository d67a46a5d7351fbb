package com.lorsanex.cloudread.util;

import android.os.Build;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date texts for the local-news weather header: today's date with the weekday, and the Chinese
 * lunar date.
 */
public class CalendarUtil {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八",
            "九", "十", "冬", "腊"};

    private static final String[] LUNAR_DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八",
            "九", "十"};

    /**
     * Today as e.g. "6月3日 星期三".
     */
    public static String getStringData() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 星期"
                + WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The lunar date of the given day, e.g. "农历五月初八" ("农历闰…" in a leap month). Needs the
     * platform's ICU calendar (API 24); on older systems it returns "".
     */
    public static String getCurrentDay(Calendar day) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(
                android.icu.util.TimeZone.getTimeZone(day.getTimeZone().getID()), Locale.CHINA);
        lunar.setTimeInMillis(day.getTimeInMillis());
        int month = lunar.get(android.icu.util.ChineseCalendar.MONTH);
        boolean leap = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
        int date = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        return "农历" + (leap ? "闰" : "") + LUNAR_MONTHS[month] + "月" + lunarDay(date);
    }

    private static String lunarDay(int date) {
        if (date <= 10) {
            return "初" + LUNAR_DIGITS[date - 1];
        } else if (date < 20) {
            return "十" + LUNAR_DIGITS[date - 11];
        } else if (date == 20) {
            return "二十";
        } else if (date < 30) {
            return "廿" + LUNAR_DIGITS[date - 21];
        }
        return "三十";
    }
}

/*
 * Stand-in for the maker's com.android.common utility library, which is not served:
 * date parsing and the relative times shown in lists.
 */
package com.android.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String[] MONTHS = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "十一月", "十二月"};

    /** The time in milliseconds, or 0 when the text doesn't match the pattern. */
    public static long stringToLong(String time, String pattern) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * How long before now a time was: 刚刚, N分钟前, N小时前, then the date itself. Type 1 gives the date
     * as "MM-dd HH:mm", any other type as "yyyy-MM-dd".
     */
    public static String getTime(long now, long time, int type) {
        long diff = now - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return format(time, type == 1 ? "MM-dd HH:mm" : "yyyy-MM-dd");
    }

    /** "yyyyMMddHH": the same for every call within one hour. */
    public static String getTimeFromStampWithHour(long time) {
        return format(time, "yyyyMMddHH");
    }

    public static String getDay(long time) {
        return format(time, "dd");
    }

    public static String getMonthChinese(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return MONTHS[calendar.get(Calendar.MONTH)];
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}

package com.lanretia.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：日期（yyyy-MM-dd）与时间（yyyy-MM-dd HH:mm:ss）的格式化与比较。
 */
public class TimeUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String getDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(time));
    }

    public static String getYearTime(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss（或 yyyy-MM-dd）；无法解析时返回当前时间。
     */
    public static Date getYearTime(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(time);
            } catch (ParseException e1) {
                return new Date();
            }
        }
    }

    /**
     * 两个时间相差是否超过十分钟。
     */
    public static boolean isMoreThanTenMin(long start, long end) {
        return Math.abs(end - start) > 10 * 60 * 1000L;
    }

    /**
     * 两个时间字符串是否为同一天（比较前 10 位 yyyy-MM-dd）。
     */
    public static boolean isSameDate(String time1, String time2) {
        if (time1 == null || time2 == null || time1.length() < 10 || time2.length() < 10) {
            return false;
        }
        return time1.substring(0, 10).equals(time2.substring(0, 10));
    }

    /**
     * 时间是否已早于当前系统时间（即已过期）。
     */
    public static boolean compareToSystemTime(String time) {
        return getYearTime(time).getTime() < System.currentTimeMillis();
    }

    /**
     * 时间是否在今天。
     */
    public static boolean IsToday(String time) {
        return isSameDate(getYearTime(getYearTime(time).getTime()), getYearTime(System.currentTimeMillis()));
    }
}

/*
 * Formats epoch-millisecond times as strings, using the device's default time zone and locale. The
 * chat-time methods first test whether the time falls in the current year; if it does, they
 * measure how many calendar days back it lies and pick a relative label. Day-of-month is compared
 * when the month matches, and day-of-year when it does not. They then delegate to the
 * fixed-pattern formatters. Each call builds its own SimpleDateFormat, so no formatter instance is
 * shared between threads.
 */
package com.velnevik.base.ui.util;

import android.content.Context;

import com.velnevik.base.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JQBaseDateUtil {
    /**
     * The caller's pattern is passed straight to SimpleDateFormat, so an invalid pattern throws
     * IllegalArgumentException here.
     */
    public static String getYearMonDayTime(long time, String formatter) {
        SimpleDateFormat myFmt = new SimpleDateFormat(formatter);
        return myFmt.format(new Date(time));
    }

    public static String getYearMonDayTime(long time) {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        return myFmt.format(new Date(time));
    }

    public static String getYearTime(long time) {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return myFmt.format(new Date(time));
    }

    /**
     * EEEE gives the full weekday name in the default locale, followed by 24-hour time.
     */
    public static String getWeakHourAndMin(long time) {
        SimpleDateFormat myFmt = new SimpleDateFormat("EEEE HH:mm");
        return myFmt.format(new Date(time));
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm");
        return myFmt.format(new Date(time));
    }

    /**
     * Reads the hour in 0–23 form from a Calendar set to the default time zone.
     */
    public static int getHour(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static String getTime(long time) {
        SimpleDateFormat myFmt = new SimpleDateFormat("MM-dd HH:mm");
        return myFmt.format(new Date(time));
    }


    /**
     * Builds a label such as today, yesterday or the day before, followed by HH:mm. Older times in
     * the same year become MM-dd HH:mm, and other years get the full date with time.
     */
    public static String getChatTime(Context context, long time) {
        String format = "yyyy";
        SimpleDateFormat yearFormat = new SimpleDateFormat(format);
        format = "MM";
        SimpleDateFormat monthFormat = new SimpleDateFormat(format);
        format = "dd";
        SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat(format);
        String compareDate = "";
        long nowTime = System.currentTimeMillis();
        Date nowDate = new Date(nowTime);
        Date oldDate = new Date(time);
        String nowYear = yearFormat.format(nowDate);
        String oldYear = yearFormat.format(oldDate);
        String nowMonth = monthFormat.format(nowDate);
        String oldMonth = monthFormat.format(oldDate);

        // The year test comes first, so a time on December 31 seen on January 1 gets the full date
        // even though it is one day back.
        if (nowYear.equals(oldYear)) {
            int currentDay = 0;
            int beforDay = 0;
            if (nowMonth.equals(oldMonth)) {
                currentDay = Integer.parseInt(dayOfMonthFormat.format(nowDate));
                beforDay = Integer.parseInt(dayOfMonthFormat.format(oldDate));
            } else {
                Calendar nowCalendar = Calendar.getInstance();
                Calendar oldCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(nowTime);
                oldCalendar.setTimeInMillis(time);
                currentDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
                beforDay = oldCalendar.get(Calendar.DAY_OF_YEAR);
            }
            // A time later today in the future gives a negative gap, which falls to the default
            // branch.
            switch (currentDay - beforDay) {
                case 0:
                    compareDate = context.getString(R.string.jq_photo_selector_today) + " " + getHourAndMin(time);
                    break;
                case 1:
                    compareDate = context.getString(R.string.jq_photo_selector_yesterday) + " " + getHourAndMin(time);
                    break;
                case 2:
                    compareDate = context.getString(R.string.jq_photo_selector_befor_yesterday) + " " + getHourAndMin(time);
                    break;
                default:
                    compareDate = getTime(time);
                    break;
            }
        } else {
            compareDate = getYearTime(time);
        }
        return compareDate;
    }

    /**
     * Like getChatTime, but times from today show minutes elapsed, and anything older than two
     * days shows yyyy-MM-dd with no time.
     */
    public static String getChatTime2(Context context, long time) {
        String format = "yyyy";
        SimpleDateFormat yearFormat = new SimpleDateFormat(format);
        format = "MM";
        SimpleDateFormat monthFormat = new SimpleDateFormat(format);
        format = "dd";
        SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat(format);
        String compareDate = "";
        long nowTime = System.currentTimeMillis();
        Date nowDate = new Date(nowTime);
        Date oldDate = new Date(time);
        String nowYear = yearFormat.format(nowDate);
        String oldYear = yearFormat.format(oldDate);
        String nowMonth = monthFormat.format(nowDate);
        String oldMonth = monthFormat.format(oldDate);

        if (nowYear.equals(oldYear)) {
            int currentDay = 0;
            int beforDay = 0;
            if (nowMonth.equals(oldMonth)) {
                currentDay = Integer.parseInt(dayOfMonthFormat.format(nowDate));
                beforDay = Integer.parseInt(dayOfMonthFormat.format(oldDate));
            } else {
                Calendar nowCalendar = Calendar.getInstance();
                Calendar oldCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(nowTime);
                oldCalendar.setTimeInMillis(time);
                currentDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
                beforDay = oldCalendar.get(Calendar.DAY_OF_YEAR);
            }
            switch (currentDay - beforDay) {
                case 0:
                    // Integer division truncates, so 119 seconds ago gives 1 minute and 59 seconds
                    // gives 0.
                    long mim = (nowTime - time) / (60 * 1000);
                    if (mim >= 60) {
                        compareDate = getHourAndMin(time);
                    } else {
                        if (mim == 0) {
                            compareDate = context.getString(R.string.jq_photo_selector_just_now);
                        } else {
                            // The count is placed before the localized suffix; 5 minutes gives "5"
                            // followed by the resource text.
                            compareDate = mim + context.getString(R.string.jq_photo_selector_befor_min);
                        }
                    }
                    break;
                case 1:
                    compareDate = context.getString(R.string.jq_photo_selector_yesterday) + " " + getHourAndMin(time);
                    break;
                case 2:
                    compareDate = context.getString(R.string.jq_photo_selector_befor_yesterday) + " " + getHourAndMin(time);
                    break;
                default:
                    compareDate = getYearMonDayTime(time);
                    break;
            }
        } else {
            compareDate = getYearMonDayTime(time);
        }
        return compareDate;
    }

    /**
     * Same labels as getChatTime2, but older or other-year times use the caller's pattern.
     */
    public static String getChatTime(Context context, long time, String pattern) {
        String format = "yyyy";
        SimpleDateFormat yearFormat = new SimpleDateFormat(format);
        format = "MM";
        SimpleDateFormat monthFormat = new SimpleDateFormat(format);
        format = "dd";
        SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat(format);
        String compareDate = "";
        long nowTime = System.currentTimeMillis();
        Date nowDate = new Date(nowTime);
        Date oldDate = new Date(time);
        String nowYear = yearFormat.format(nowDate);
        String oldYear = yearFormat.format(oldDate);
        String nowMonth = monthFormat.format(nowDate);
        String oldMonth = monthFormat.format(oldDate);

        if (nowYear.equals(oldYear)) {
            int currentDay = 0;
            int beforDay = 0;
            if (nowMonth.equals(oldMonth)) {
                currentDay = Integer.parseInt(dayOfMonthFormat.format(nowDate));
                beforDay = Integer.parseInt(dayOfMonthFormat.format(oldDate));
            } else {
                Calendar nowCalendar = Calendar.getInstance();
                Calendar oldCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(nowTime);
                oldCalendar.setTimeInMillis(time);
                currentDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
                beforDay = oldCalendar.get(Calendar.DAY_OF_YEAR);
            }
            switch (currentDay - beforDay) {
                case 0:
                    long mim = (nowTime - time) / (60 * 1000);
                    if (mim >= 60) {
                        compareDate = getHourAndMin(time);
                    } else {
                        // Unlike getChatTime2, a zero or negative minute count (a time ahead of
                        // now) shows the just-now label.
                        if (mim <= 0) {
                            compareDate = context.getString(R.string.jq_photo_selector_just_now);
                        } else {
                            compareDate = mim + context.getString(R.string.jq_photo_selector_befor_min);
                        }
                    }
                    break;
                case 1:
                    compareDate = context.getString(R.string.jq_photo_selector_yesterday) + " " + getHourAndMin(time);
                    break;
                case 2:
                    compareDate = context.getString(R.string.jq_photo_selector_befor_yesterday) + " " + getHourAndMin(time);
                    break;
                default:
                    compareDate = getYearMonDayTime(time, pattern);
                    break;
            }
        } else {
            compareDate = getYearMonDayTime(time, pattern);
        }
        return compareDate;
    }


}

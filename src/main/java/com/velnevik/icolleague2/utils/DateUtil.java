/*
 * Formats epoch-millisecond times as display strings, parses fixed-pattern date text back to
 * milliseconds, and compares times with each other or with the current clock. All methods are
 * static and keep no state, and each formatter creates its own SimpleDateFormat or Calendar per
 * call using the device's default time zone. Methods that take the time as a String read it with
 * Long.parseLong and return a fixed fallback ("" or 1, or 0 in compareDay) on bad input. Methods
 * that take a long do no such check. compareDay chains getYearMonDayTime and getStringToDate2 so
 * that both times are cut to local midnight before they are subtracted.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 处理日期和时间的相关的类
 *
 */
public class DateUtil {

	/**
	 * 按指定格式得到当前日期
	 * @param pattern
	 * @return
	 */
	public static String getNowDate(String pattern) {
		Date nowDate = new Date();
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
		return df.format(nowDate);
	}

	public static String long2String(long d, String formatString) {
		// There is no try here, so a bad pattern throws IllegalArgumentException to the caller,
		// unlike longString2String below.
		SimpleDateFormat df = new SimpleDateFormat(formatString);
		return df.format(new Date(d));
	}

	/**
	 * The text is read as epoch milliseconds with Long.parseLong. Anything that parsing
	 * rejects, or a bad pattern, returns "".
	 */
	public static String longString2String(String d, String formatString) {
		String strdate = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat(formatString);
			strdate = df.format(new Date(Long.parseLong(d)));
		} catch (Exception e) {
			strdate = "";
		}
		return strdate;
	}

	public static String getStringTimeResult(String timeStr) {

		String newTime = "";
		// An empty string or "0" means there is no time, and it yields "" without parsing.
		if (TextUtils.isEmpty(timeStr) || TextUtils.equals("0", timeStr)) {
			return newTime;
		}
		try {
			Date date2 = new Date(Long.parseLong(timeStr));

			// The deprecated Date getters read local fields in the same default zone as the
			// Calendar below, so the year check and the printed fields agree.
			int min = date2.getMinutes();

			Calendar nowCalendar = Calendar.getInstance();
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(date2);

			// The year is prefixed only when it differs from the current year.
			if (nowCalendar.get(Calendar.YEAR) != dateCalendar.get(Calendar.YEAR)) {
				newTime = dateCalendar.get(Calendar.YEAR) + "-";
			}

			// Date.getMonth is zero-based, hence the +1. Only the minutes are zero-padded: March 5
			// at 9:07 in the current year gives "3-5 9:07".
			newTime = newTime
					+ (date2.getMonth() + 1)
					+ "-"
					+ date2.getDate()
					+ " "
					+ date2.getHours()
					+ ":"
					+ (min < 10 ? new StringBuilder("0").append(min).toString()
							: min);

		} catch (Exception e) {
		}

		// If parseLong failed, newTime is still "", because the exception comes before any
		// assignment.
		return newTime;
	}

	/**
	 * 
	 * 描述:返回 M-d H:mm 格式的时间,不在今年时前面带年份.
	 * 
	 * @param long1
	 * @return
	 */

	public static String getLongTimeToStringResult(long long1) {

		String newTime = "";
		// Zero and negative values return "", so the epoch itself and earlier times are never
		// formatted.
		if (long1 <= 0) {
			return newTime;
		}
		try {
			Date date2 = new Date(long1);

			int min = date2.getMinutes();

			Calendar nowCalendar = Calendar.getInstance();
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(date2);

			if (nowCalendar.get(Calendar.YEAR) != dateCalendar.get(Calendar.YEAR)) {
				newTime = dateCalendar.get(Calendar.YEAR) + "-";
			}

			// The layout matches getStringTimeResult: an optional year prefix, an unpadded month,
			// day and hour, and padded minutes.
			newTime = newTime
					+ (date2.getMonth() + 1)
					+ "-"
					+ date2.getDate()
					+ " "
					+ date2.getHours()
					+ ":"
					+ (min < 10 ? new StringBuilder("0").append(min).toString()
							: min);

		} catch (Exception e) {
		}

		return newTime;
	}

	public static String getTime2(long date) {
		// "MM-dd" pads both fields, so March 5 gives "03-05", unlike the "3-5" above.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		Date curDate = new Date(date);
		return formatter.format(curDate);
	}

	/**
	 * 
	 * 描述: 返回星期格式.
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeak(long date) {
		// "EEEE" gives the full weekday name in the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		return formatter.format(new Date(date));
	}

	public static String getformatTime(long date, String strFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(strFormat);
		return formatter.format(new Date(date));
	}

	public static String getformatTime(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(date));
	}

	public static String getYearMonDayTime(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date(date));
	}

	public static String getYearTime(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(new Date(date));
	}

	public static String getTime(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		return formatter.format(new Date(date));
	}

	public static String getTime() {
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * 获取长时间格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime2() {
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	public static String getStringTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(new Date());
	}

	/**
	 * 
	 * 描述: 返回小时和分钟.
	 * 
	 * @param date
	 * @return String
	 */
	public static String getHourAndMin(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(new Date(date));
	}

	/**
	 * 
	 * 描述: 返回 yyyy/MM,本月则返回"在今月"
	 * 
	 * @param date
	 * @return String
	 */
	public static String getYearAndMonth2(long date) {
		// The current month returns the fixed label. Any other month's six-character yyyyMM text
		// is split after its fourth character into yyyy/MM.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		String currentTime = formatter.format(new Date());
		String datestr = formatter.format(new Date(date));
		if (currentTime.equals(datestr)) {
			return "在今月";
		} else {
			return datestr.substring(0, 4) + "/" + datestr.substring(4);
		}

	}

	/**
	 * 得到小时，24小时制
	 * 
	 * @param date
	 * @return
	 */
	public static int getHour(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// HOUR_OF_DAY is 0 to 23, not the 12-hour value.
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 得到分钟
	 * 
	 * @param date
	 * @return
	 */
	public static int getMinute(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}

	public static String getWeakHourAndMin(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE HH:mm");
		return formatter.format(new Date(date));
	}


	public static long getStringToDate(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Starting from new Date() means a failed parse returns the current time instead of
		// throwing, so callers get a value either way.
		Date date = new Date();
		try {
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	public static long getStringToTime(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			// The pattern needs seconds, so text in the shorter "yyyy-MM-dd HH:mm" form fails here
			// and falls back to now.
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 
	 * 描述: 返回短时间.
	 * 
	 * @param dateString
	 * @return
	 */
	public static long getStringToDate2(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			// Date-only text parses to local midnight, which compareDay relies on.
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();

	}


	/**
	 * 
	 * 描述: 是否是在本月
	 * 
	 * @param dateTime
	 * @return
	 */
	public static boolean isCurrentMonth(long dateTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		String currentTime = formatter.format(new Date());
		String datestr = formatter.format(new Date(dateTime));
		// Comparing yyyyMM requires both the year and the month to match, not just the month
		// number.
		if (currentTime.equals(datestr)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 描述: CompareMonth
	 * 
	 * @param dateTime1
	 * @param dateTime2
	 * @return
	 */
	public static boolean compareMonth(long dateTime1, long dateTime2) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
		String str1 = formatter.format(new Date(dateTime1));
		String str2 = formatter.format(new Date(dateTime2));
		// The same yyyyMM test as isCurrentMonth, applied to two given times instead of one time
		// and now.
		if (str1.equals(str2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 描述: 今天与给定日期按天相差的毫秒数
	 * 
	 * @param date
	 * @return
	 */
	public static long compareDay(String date) {
		long result = 0;
		try {
			// Formatting to yyyy-MM-dd and parsing back drops the time of day. A time from any
			// hour yesterday gives 86400000, one day in milliseconds. Non-numeric input is caught
			// and returns 0, the same as today.
			String dateString = getYearMonDayTime(Long.parseLong(date));

			// 获取now的时间
			String nowString = getYearMonDayTime(System.currentTimeMillis());
			result = getStringToDate2(nowString) - getStringToDate2(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public static int getCompareTimeResult(String time1, String time2) {

		try {
			Date date1 = new Date(Long.parseLong(time1));
			Date date2 = new Date(Long.parseLong(time2));

			// Returns 1, 0 or -1 for later, equal or earlier, comparing the parsed millisecond
			// values.
			if (date1.getTime() > date2.getTime()) {
				return 1;
			} else if (date1.getTime() == date2.getTime()) {
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			// If either string fails to parse, the result is 1, as if time1 were later.
			return 1;
		}

	}

	public static int getCompareCurrentTimeResult(String timeStr) {
		// An empty string or "0" returns 1, the same result as a time in the future.
		if (TextUtils.isEmpty(timeStr) || TextUtils.equals("0", timeStr)) {
			return 1;
		}
		try {
			Date date = new Date(Long.parseLong(timeStr));
			Date nowDate = new Date();

			// Equality needs an exact millisecond match with the clock read just above.
			if (date.getTime() > nowDate.getTime()) {
				return 1;
			} else if (date.getTime() == nowDate.getTime()) {
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			return 1;
		}
	}



	public static String getStringTimeMinuteFormatResult(String timeStr) {
		if (TextUtils.isEmpty(timeStr) || TextUtils.equals("0", timeStr)) {
			return "";
		}

		// This gives minute precision, and the seconds of the time are dropped.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date date = new Date(Long.parseLong(timeStr));
			return f.format(date);
		} catch (Exception e) {

		}
		return "";
	}

	public static String getStringToDayFormatResult(String timeStr) {
		if (TextUtils.isEmpty(timeStr) || TextUtils.equals("0", timeStr)) {
			return "";
		}

		// Only the date is kept, in the same fallback style as the minute formatter above.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date = new Date(Long.parseLong(timeStr));
			return f.format(date);
		} catch (Exception e) {

		}
		return "";
	}

	public static long compareTodayByTime(String timeStr) {
		if (TextUtils.isEmpty(timeStr) || TextUtils.equals("0", timeStr)) {
			// Empty input or "0" returns 1, the same as a later day.
			return 1;
		}

		try {
			Date nowDate = new Date();
			Date date = new Date(Long.parseLong(timeStr));

			String nowTimeStr = new SimpleDateFormat("yyyyMMdd").format(nowDate);

			String targetTimeStr = new SimpleDateFormat("yyyyMMdd").format(date);

			// The two yyyyMMdd strings compared as numbers give 0 for the same day, a positive
			// value for a later day and a negative one for an earlier day. The next day within the
			// same month gives 1.
			return Long.parseLong(targetTimeStr) - Long.parseLong(nowTimeStr);
		} catch (Exception e) {
			return 1;
		}
	}


	public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
		boolean result = false;
		// 86400000 fits in an int before it is widened to long.
		final long aDayInMillis = 1000 * 60 * 60 * 24;
		final long currentTimeMillis = System.currentTimeMillis();

		Time now = new Time();
		now.set(currentTimeMillis);

		Time startTime = new Time();
		// Start and end copy today's date and the current seconds, and only the hour and minute
		// are replaced. All three times therefore share the same seconds.
		startTime.set(currentTimeMillis);
		startTime.hour = beginHour;
		startTime.minute = beginMin;

		Time endTime = new Time();
		endTime.set(currentTimeMillis);
		endTime.hour = endHour;
		endTime.minute = endMin;

		// 时间段跨越零点
		if (!startTime.before(endTime)) {
			// With start moved to yesterday, the first test covers yesterday 22:00 through today
			// 06:00. At 05:00 it is true.
			startTime.set(startTime.toMillis(true) - aDayInMillis);
			result = !now.before(startTime) && !now.after(endTime);

			Time startTimeInAnotherDay = new Time();
			// Adding the day back gives today's start, so the second test is true from 22:00 today
			// onward. At 12:00 both tests are false.
			startTimeInAnotherDay.set(startTime.toMillis(true) + aDayInMillis);
			boolean result2 = !now.before(startTimeInAnotherDay);
			return result || result2;
		}
		// A same-day window such as 09:00 to 18:00 includes both ends.
		result = !now.before(startTime) && !now.after(endTime);
		return result;

	}

	public static void main(String[] args) {
		long l =System.currentTimeMillis();
		// Prints the formatted time followed by the last three digits of the millisecond count,
		// which are its millisecond part. A value ending in 042 prints "... 042".
		String mLongTime = long2String(l,"yyyy-MM-dd HH:mm:ss") + " "+
				(""+l).substring((""+l).length()-3	);
		System.out.print(mLongTime);
	}
	
}

/*
 * Converts between epoch milliseconds, Calendar objects and date strings in the yyyy-MM-dd family
 * of patterns, and builds relative or localized labels from them. String inputs are parsed by
 * trying several patterns in turn, through convert2long or getFormatCalendarTime. The resulting
 * millisecond value or Calendar feeds formatting helpers such as getFormatTime, getFormatTime2 and
 * getFormatTimeChinese. Range helpers expand two dates into day-by-day string lists or return a
 * month's first and last day. Most parse failures are printed and turned into a fallback value
 * rather than thrown.
 */
package com.brametra.calendar;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and each call builds its own formatter, so no formatter is shared between
 * calls; all formatting uses the default locale and time zone.
 */
public class TimeUtil {
	
	/**
	 * The long arguments in this group are epoch milliseconds, and each method formats a single
	 * pattern, e.g. getDayTimeMonth on a March timestamp gives "03" with the leading zero kept.
	 */
	public static String getYearMonDayTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
	public static String getYearTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
	public static String getTime(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
	public static String getHourAndMin(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}
	public static String getDayTimeDay(long time) {
		return new SimpleDateFormat("dd").format(new Date(time));
	}
	public static String getDayTimeMonth(long time) {
		return new SimpleDateFormat("MM").format(new Date(time));
	}
	public static String getDayTimeYear(long time) {
		return new SimpleDateFormat("yyyy").format(new Date(time));
	}
	/**
	 * EEEE yields the full weekday name in the default locale, followed by the 24-hour time.
	 */
	public static String getWeakHourAndMin(long time) {
		return new SimpleDateFormat("EEEE HH:mm").format(new Date(time));
	}
	public static long getStringToDate(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		try {
			// If parsing fails, date keeps the value from new Date(), so the result falls back to
			// the current time rather than zero.
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	public static long getStringToDate2(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			// Uses the same fallback as getStringToDate; a successful parse gives local midnight
			// of that day.
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	/**
	 * 时间转换成long
	 */
	public static long convert2long(String datetime) {
		// Stays 0 for null, empty or unparseable input; getFormatTime2, getYMDTime and
		// getFormatTime treat 0 as failure.
		Long longtime = 0L;
		try {
			if (null != datetime && !datetime.equals("")) {
				// 没有秒的情况下
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				// DateFormat.parse accepts a match at the start of the text, so "2024-01-05
				// 08:30:15" is taken by this pattern with the seconds ignored, while "2024-01-05"
				// fails here and in the seconds pattern and is read by the date-only pattern as
				// local midnight.
				Date date = format.parse(datetime);
				longtime = date.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
			try {
				if (null != datetime && !datetime.equals("")) {
					//包含秒的情况下
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = format.parse(datetime);
					longtime = date.getTime();
				}
				
			} catch (ParseException e1) {
				e1.printStackTrace();
				
				try {
					if (null != datetime && !datetime.equals("")) {
						//只有日期的情况的下（不包含时间）
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date = format.parse(datetime);
						longtime = date.getTime();
					}
					
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			}
		}
		return longtime;
	}
	/**
	 * 格式化时间 （如 8:20）
	 */
	public static String getFormatTime2(String time) {
		// Null gives an empty string, and text that convert2long cannot read is returned
		// unchanged; "2024-01-05 08:05" becomes "08:05".
		if (time == null) {
			return "";
		}
		String temp = time;

		try { // yyyy-MM-dd HH:mm:ss
			long timeLong = convert2long(time);
			if (timeLong != 0) {
				temp = new SimpleDateFormat("HH:mm").format(new Date(timeLong));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 格式化时间yyyy-MM-dd）
	 */
	public static String getYMDTime(String time) {
		// "2024-01-05 08:05" becomes "2024-01-05"; unreadable text is returned unchanged.
		if (time == null) {
			return "";
		}
		String temp = time;

		try { // yyyy-MM-dd HH:mm:ss
			long timeLong = convert2long(time);
			if (timeLong != 0) {
				temp = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeLong));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	/**
	 * 格式化时间
	 */
	
	public static String getFormatTime(String time) {
		String temp = "";
		// When convert2long gives 0 the input itself is returned, so null input yields null here.
		long timeLong = convert2long(time);
		if (timeLong == 0) {
			return time;
		}

		try { // yyyy-MM-dd HH:mm:ss
			// 首先取年份
			SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
			//取月份
			SimpleDateFormat monthformat = new SimpleDateFormat("MM");
			//取日
			SimpleDateFormat dayformat = new SimpleDateFormat("dd");
			long c = System.currentTimeMillis();
			Date cdate = new Date(c);// 当前时间
			Date tdate = new Date(timeLong);// 发布时间

			String cyear = yearformat.format(cdate);// 当前年
			String tyear = yearformat.format(tdate);// 发布年

			String cmonth = monthformat.format(cdate);// 当前月
			String tmonth = monthformat.format(tdate);// 发布月

			// A different year always gives the full date, even across New Year, e.g. 31 December
			// seen on 1 January.
			if (cyear.equals(tyear)) { // 同年
				if (cmonth.equals(tmonth)) { // 同月
					int a = Integer.parseInt(dayformat.format(cdate));
					int b = Integer.parseInt(dayformat.format(tdate));

					// Compares day-of-month numbers; a future timestamp gives a negative
					// difference and falls through to the full date.
					switch (a - b) {
					case 0: // 今天
						temp += "" + getHourAndMin(timeLong);
						break;
					case 1: // 昨天
						temp = "昨天";
						break;
					default:// 久远
						temp = getYearMonDayTime(timeLong);
						break;
					}

				} else { // 跨月
					// 比较一年中的第几天
					int a, b;
					Calendar cal_a = Calendar.getInstance();
					Calendar cal_b = Calendar.getInstance();
					cal_a.setTimeInMillis(c);
					cal_b.setTimeInMillis(timeLong);

					// Across months the day of the year is compared instead, so on 1 March of a
					// non-leap year a timestamp on 28 February gives 60 - 59 = 1 and takes the 昨天
					// case.
					a = cal_a.get(Calendar.DAY_OF_YEAR);

					b = cal_b.get(Calendar.DAY_OF_YEAR);

					switch (a - b) {
					case 0:
						temp += "" + getHourAndMin(timeLong);
						break;
					case 1: // 昨天
						temp = "昨天";
						break;
					default:// 久远
						temp = getYearMonDayTime(timeLong);
						break;
					}
				}
			} else { // 久远
				temp = getYearMonDayTime(timeLong);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * 是否已到生效时间（当前时间加 day 天后是否晚于给定时间）
	 */
	public static boolean compareTime(long Datelong, int day) {
		
		// Adds day calendar days to the current moment, keeping its time of day, and returns true
		// only when that moment is strictly after Datelong; day 3 with Datelong two days ahead
		// gives true, and a negative day looks back.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, day);
		Date dd = cal.getTime();
		if (dd.after(new Date(Datelong))) {
			return true;
		}
		return false;

	}

	public static String dateToymd(String date) {
		// Returns the text before the first space, or the whole string when there is none; null
		// input throws NullPointerException.
		return date.split(" ")[0];
	}

	/**
	 * 判断该日期是否为当天
	 */
	public static boolean date2Today(String date) {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(d);
		// The check is textual, so the date part must be zero-padded yyyy-MM-dd; "2024-1-5 10:00"
		// never matches.
		if (dateToymd(date).equals(today)) {
			return true;
		}
		return false;

	}

	/**
	 * 判断该日期是否为昨天
	 */
	public static boolean date2Yesterday(String date) {
		Calendar cl = Calendar.getInstance();
		// Subtracting through Calendar crosses month and year boundaries, so on 1 March the
		// compared string is the last day of February.
		cl.add(Calendar.DATE, -1);
		Date d = cl.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String yesterday = sdf.format(d);
		if (dateToymd(date).equals(yesterday)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断该日期是否在一周内
	 * @throws ParseException
	 */
	public static boolean inOneWeek(String date) throws ParseException {
		Calendar cl1 = Calendar.getInstance();
		cl1.add(Calendar.DATE, -1);
		Date d1 = cl1.getTime();
		Calendar cl2 = Calendar.getInstance();
		cl2.add(Calendar.DATE, -8);
		Date d2 = cl2.getTime();
		boolean beforeOneDayAgo = false;
		boolean afterEightDaysAgo = false;
		// DateFormat.getInstance() uses the locale's short date-and-time style, so the accepted
		// input depends on the device locale and a mismatch throws ParseException to the caller.
		beforeOneDayAgo = d1.after(DateFormat.getInstance().parse(date));
		afterEightDaysAgo = d2.before(DateFormat.getInstance().parse(date));

		// True only when the parsed moment lies strictly between eight days ago and one day ago,
		// both measured from the current time of day.
		if (beforeOneDayAgo && afterEightDaysAgo) {
			return true;
		}

		return false;

	}

	/**
	 * 获一个月的第一天和最后一天
	 * @throws ParseException
	 */
	public static String[] getMonthStartAndEndDate(String dateString)
			throws ParseException {
		String[] time = new String[2];
		DateFormat formaer = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calender = Calendar.getInstance();

		// A parse failure propagates as ParseException. Moving to day 1 before asking
		// getActualMaximum gives, for "2024-02-15", {"2024-02-01", "2024-02-29"}.
		calender.setTime(formaer.parse(dateString));
		// 获取第一天
		calender.set(Calendar.DATE, 1); 
		time[0] = formaer.format(calender.getTime());
		// 获取最后一天
		calender.set(Calendar.DATE, 
				calender.getActualMaximum(Calendar.DATE)); 
		time[1] = formaer.format(calender.getTime());

		return time;
	}
	/**
	 * 获一个月的第一天和最后一天
	 * @param year 年
	 * @param month 月（1-12）
	 * @throws ParseException
	 */
	public static String[] getMonthStartAndEndDate(int year, int month)
			throws ParseException {
		String[] time = new String[2];
		DateFormat formaer = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calender = Calendar.getInstance();

		// The 1-based month is turned into the 0-based value the Date constructor expects, and
		// out-of-range values are normalized, so month 13 of 2023 becomes January 2024; 2023 and 2
		// give {"2023-02-01", "2023-02-28"}.
		calender.setTime(new Date(year - 1900, month - 1, 1));
		// 获取第一天
		calender.set(Calendar.DATE, 1); 
		time[0] = formaer.format(calender.getTime());
		// 获取最后一天
		calender.set(Calendar.DATE, calender.getActualMaximum(Calendar.DATE)); 
		time[1] = formaer.format(calender.getTime());

		return time;
	}
	/**
	 * 获取两个日期之间的日期
	 * @param start 开始日期
	 * @param end 结束日期
	 * @return 日期集合 
	 */
	public static List<String> getDateListBt(String start, String end) {
		List<String> list = new ArrayList<String>();
		Date d1 = null;
		Date d2 = null;
		try {
			// Three patterns are tried from most to least detailed; both ends are parsed before
			// any loop runs, so a failure moves on with the list still empty, and if all three
			// fail the empty list is returned.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			d1 = sdf.parse(start);// 定义起始日期
			d2 = sdf.parse(end);// 定义结束日期 
			Calendar dd = Calendar.getInstance();// 定义日期实例
			dd.setTime(d1);// 设置日期起始时间
			// The range includes end; each entry keeps the parsed time of day and pattern, and a
			// start after end gives an empty list.
			while (d1.getTime() <= d2.getTime()) {// 判断是否到结束日期
				list.add(sdf.format(d1));
				dd.add(Calendar.DAY_OF_MONTH, 1);// 进行当前日期加一步操作
				d1 = dd.getTime();
			}
		} catch (ParseException e1) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				d1 = sdf.parse(start);// 定义起始日期
				d2 = sdf.parse(end);// 定义结束日期 
				Calendar dd = Calendar.getInstance();// 定义日期实例
				dd.setTime(d1);// 设置日期起始时间
				while (d1.getTime() <= d2.getTime()) {// 判断是否到结束日期
					list.add(sdf.format(d1));
					dd.add(Calendar.DAY_OF_MONTH, 1);// 进行当前日期加一步操作
					d1 = dd.getTime();
				}
			} catch (ParseException e) {
				try {
					e.printStackTrace();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					d1 = sdf.parse(start);// 定义起始日期
					d2 = sdf.parse(end);// 定义结束日期 
					Calendar dd = Calendar.getInstance();// 定义日期实例
					dd.setTime(d1);// 设置日期起始时间
					while (d1.getTime() <= d2.getTime()) {// 判断是否到结束日期
						list.add(sdf.format(d1));
						dd.add(Calendar.DAY_OF_MONTH, 1);// 进行当前日期加一步操作
						d1 = dd.getTime();
					}
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 获取两个日期之间的日期
	 * @param startTime 开始日期
	 * @param endTime 结束日期
	 * @return 日期集合 
	 */
	public static List<String> getDateListBt(long startTime, long endTime) {
		List<String> list = new ArrayList<String>();

		// Steps one calendar day at a time from startTime, keeping its time of day; start 1
		// January 10:00 and end 3 January 09:00 yield only the 1st and 2nd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(startTime);

		Calendar dd = Calendar.getInstance();// 定义日期实例
		while (startTime <= endTime) {// 判断是否到结束日期
			list.add(sdf.format(startDate));
			dd.setTime(startDate);// 设置日期起始时间
			dd.add(Calendar.DAY_OF_MONTH, 1);// 进行当前日期加一步操作
			startTime = dd.getTimeInMillis();
			startDate = dd.getTime();
		}

		return list;
	}

	/**
     * 获取指定月数后的日期（time 为空时从当前时间算起）
     */
    public static String nextMonth(Long time,int plusMonth)  {
    	String nextTime="";
    	try{
    	Date date;
    	// A null time means counting from the current moment.
    	if(time==null){
    		date=new Date();
    	}else{
    		date=new Date(time);
    	}
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps the day to the target month's length, so 31 January plus one month
        // gives the last day of February; any exception leaves the empty string as the result.
        calendar.add(Calendar.MONTH, plusMonth);
        nextTime = sdf.format(calendar.getTime());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return nextTime;
    }
    
    public static String getFormatTimeChinese(String time) {
		String temp = "";
		try {
			// getFormatCalendarTime returns null when no pattern matches; the resulting
			// NullPointerException is caught and the empty string returned.
			Calendar cal = getFormatCalendarTime(time);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			// Bands are half-open hour ranges, e.g. 12:30 falls into 中午 while 13:00 starts 下午.
			if (0 <= hour && hour < 5) {
				temp = "凌晨";
			} else if (5 <= hour && hour < 8) {
				temp = "早上";
			} else if (8 <= hour && hour < 11) {
				temp = "上午";
			} else if (11 <= hour && hour < 13) {
				temp = "中午";
			} else if (13 <= hour && hour < 17) {
				temp = "下午";
			} else if (17 <= hour && hour < 19) {
				temp = "傍晚";
			} else if (19 <= hour && hour < 24) {
				temp = "晚上";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
    
	/**
	 * 获取yyyy-MM-dd格式的月日（中国）
	 */
	public static String getMonthDayChinese(String time) {
		String temp = "";
		try {
			// Month and day parts are kept as written, so "2024-03-08" gives "03月08日"; text after
			// the day stays attached, and fewer than three parts or null input is caught and
			// returns "".
			temp = time.split("-")[1] + "月"
					+ time.split("-")[2] + "日";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;

	}
	
	/**
	 * 获取(yyyy-mm-dd)格式的周几（中国）
	 */
	public static String getWeekChinese(String time) {
		String temp = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// EEEE gives the full weekday name in the default locale; unparseable input returns "".
		SimpleDateFormat week = new SimpleDateFormat("EEEE");
		Date date = new Date();
		try {
			date = sdf.parse(time);
			temp = week.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;

	}
	
	public static Calendar getFormatCalendarTime(String time) {
		Calendar cal = null;
		try {
			cal = Calendar.getInstance();
			// Tries seconds, then minutes, then date only, each with a fresh Calendar, and returns
			// null only when all three fail.
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(time));
		} catch (Exception e) {
			try {
				cal = Calendar.getInstance();
				// hh is the 12-hour field, so an hour of "12" parses to 0; the two characters
				// after "yyyy-MM-dd " are read to restore hour 12, and if the string is too short
				// substring throws and the date-only pattern is tried.
				Date mData = new SimpleDateFormat("yyyy-MM-dd hh:mm")
						.parse(time);
				// 12 小时制下 12 点会被解析为 0 点，需修正
				String hour = time.substring(11, 13);
				if (TextUtils.equals(hour, "12")) {
					mData.setHours(12);
				}
				cal.setTime(mData);
			} catch (Exception e1) {
				try {
					cal = Calendar.getInstance();
					cal.setTime(new SimpleDateFormat("yyyy-MM-dd")
							.parse(time));
				} catch (Exception e2) {
					cal = null;
				}
			}
		}
		return cal;
	}
}

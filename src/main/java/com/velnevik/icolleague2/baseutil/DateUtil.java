/*
 * Converts epoch-millisecond timestamps and date strings into display text and back, building a
 * new SimpleDateFormat or Calendar on every call in the default time zone. getChatTime,
 * getICEmailTime and getRecentFormatTime share one approach: compare yyyy strings for the same
 * year, take a day difference from day-of-month when the months match or from DAY_OF_YEAR
 * otherwise, then branch into string-resource labels or the fixed-pattern helpers below. Those
 * labels are read through ICContext, which must already hold an Android context. Bad input mostly
 * ends in an empty string, null or the current time instead of an exception.
 */
package com.velnevik.icolleague2.baseutil;

import android.text.TextUtils;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 按指定格式获取现在时间
	 */
	public static String getNowDate(String _format) {
		Date currentTime = new Date();
		// The locale is passed explicitly here; the pattern must be valid SimpleDateFormat syntax
		// or the constructor throws.
		SimpleDateFormat formatter = new SimpleDateFormat(_format, Locale.getDefault());
		String dateString = formatter.format(currentTime);

		return dateString;
	}

	/*
	 * 将时间戳按指定格式转为字符串
	 * 
	 * */
	public static String long2String(long time, String _format) {
		// The pattern is passed unchecked, so an invalid one throws IllegalArgumentException to
		// the caller, unlike longString2String, which swallows every failure.
		SimpleDateFormat sdf = new SimpleDateFormat(_format);
		return sdf.format(new Date(time));
	}
	
	public static String longString2String(String time, String _format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(_format);
			// The string is read as epoch millis, and any failure returns "".
			return sdf.format(new Date(Long.parseLong(time)));
		} catch (Exception e) {
		}
		return "";
		
	}
	
	public static String getStringTimeResult(String _time) {
		String result = "";
		// An empty string or "0" counts as no time and yields "", as does any non-numeric value
		// through the catch below.
		if (TextUtils.isEmpty(_time) || TextUtils.equals("0", _time)) {
			return result;
		}
		
		try {
			Date time = new Date(Long.parseLong(_time));
			// Month, day and hour are left unpadded and only minutes get a leading zero, so 9:05
			// on 3 July of the current year gives "7-3 9:05"; other years are prefixed with
			// "yyyy-".
			int timeMin = time.getMinutes();
			Calendar now = Calendar.getInstance();
			Calendar timeC = Calendar.getInstance();
			timeC.setTime(time);
			if (now.get(Calendar.YEAR) != timeC.get(Calendar.YEAR)) {
				result = timeC.get(Calendar.YEAR) + "-";
			}
			result = result
					+
					(time.getMonth() + 1) + "-"
					+ time.getDate() + " " + time.getHours() + ":"
					+ (timeMin < 10 ? "0" + timeMin : timeMin);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public static String getLongTimeToStringResult(long _time) {
		String result = "";
		
		// Same output as getStringTimeResult but for a numeric timestamp; zero or negative values
		// give "".
		if (_time <= 0) {
			return result;
		}
		try {
			Date time = new Date(_time);
			int timeMin = time.getMinutes();
			Calendar now = Calendar.getInstance();
			Calendar timeC = Calendar.getInstance();
			timeC.setTime(time);
			if (now.get(Calendar.YEAR) != timeC.get(Calendar.YEAR)) {
				result = timeC.get(Calendar.YEAR) + "-";
			}
			result = result
					+
					(time.getMonth() + 1) + "-"
					+
					time.getDate() + " " + time.getHours() + ":"
					+
					(timeMin < 10 ? "0" + timeMin : timeMin);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	//获取月份与日期
	public static String getTime2(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(new Date(millis));
	}
	//获取星期几
	public static String getWeak(long millis) {
		// Full weekday name in the default locale, used by getChatTime for 3 to 6 days back.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(new Date(millis));
	}
	
	/*
	判断是否是今天、昨天、前天: 将时间戳转为Date类型,转化字符串，判断日期是否相等；若果不等，则做day =day -field2;再逐一判断
	1、 day =0,今天,返回HH:mm
	2、  day =1,昨天,返回昨天
	3、  day =2,前天,返回前天	
	4、  day ≤6,返回星期几
	5、  其他,同一年返回MM-dd,否则返回yyyy-MM-dd
	*/

	public static String getChatTime(long timesamp) {
		String result = null;
		SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthSdf = new SimpleDateFormat("MM");
		SimpleDateFormat daySdf = new SimpleDateFormat("dd");
		long currentTimeMillis = System.currentTimeMillis();
		Date now_date = new Date(currentTimeMillis);
		Date time_date = new Date(timesamp);  
		
		String nowYear = yearSdf.format(now_date);
		String timeYear = yearSdf.format(time_date);
		
		String nowMonth = monthSdf.format(now_date);
		String timeMonth = monthSdf.format(time_date);
		
		
		int nowDay = 0 ;
		int timeDay = 0 ;
		// Within one month the day-of-month difference is used; across months the DAY_OF_YEAR
		// values are compared, so 5 March against 28 February in a non-leap year gives 64 - 59 =
		// 5.
		if(nowMonth.equals(timeMonth)) {
			nowDay= Integer.parseInt(daySdf.format(now_date));
			timeDay= Integer.parseInt(daySdf.format(time_date));
		} else {
			Calendar nowCalendar = Calendar.getInstance();  
			Calendar timeCalendar = Calendar.getInstance(); 
			nowCalendar.setTimeInMillis(currentTimeMillis); 
			timeCalendar.setTimeInMillis(timesamp); 
			nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
			timeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);
		} 
		
		
		// 不同年份直接按日期显示
		int days = nowYear.equals(timeYear) ? nowDay - timeDay : -1;
		// A different year sets days to -1, which falls to default and gives yyyy-MM-dd; a future
		// time in the same year gives a negative value and also falls to default, showing MM-dd.
		switch (days) {
		case 0:
			result = getHourAndMin(timesamp);
			break;
		case 1:
			result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_yesterday);
			break;
		case 2:
			result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_day_berfore_yesterday);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			result = getWeak(timesamp);
			break;
		default:
			if(nowYear.equals(timeYear)) {
				//同一年
				result = getTime2(timesamp);
			} else {
				result = getYearMonDayTime(timesamp) ;
			}
			break;
		}

		return result;
	}
	
	
	public static String getICEmailTime(String emailTime) {
		  String result = null;
		  try {
		   // The input must match yyyy-MM-dd HH:mm; on a parse failure the exception is printed
		   // and null is returned, since result becomes "" only after a successful parse.
		   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		   Date date;
		  
		   date = format.parse(emailTime);
		   long timesamp = date.getTime();
		   result = "";
		   SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
		   SimpleDateFormat monthSdf = new SimpleDateFormat("MM");
		   SimpleDateFormat daySdf = new SimpleDateFormat("dd");
		   long currentTimeMillis = System.currentTimeMillis();
		   Date now_date = new Date(currentTimeMillis);

		   String nowYear = yearSdf.format(now_date);
		   String timeYear = yearSdf.format(date);
		   String nowMonth = monthSdf.format(now_date);
		   String timeMonth = monthSdf.format(date);
		   if(nowYear.equals(timeYear)) {
			    int nowDay = 0 ;
				int timeDay = 0 ;
				if(nowMonth.equals(timeMonth)) {
					nowDay= Integer.parseInt(daySdf.format(now_date));
					timeDay= Integer.parseInt(daySdf.format(date));
				} else {
					Calendar nowCalendar = Calendar.getInstance();  
					Calendar timeCalendar = Calendar.getInstance(); 
					nowCalendar.setTimeInMillis(currentTimeMillis); 
					timeCalendar.setTimeInMillis(timesamp); 
					nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
					timeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);
				} 
				int days = nowDay - timeDay;
				if(days == 0) {
					//同一天：同一小时内返回多少分钟以前，否则返回今天 小时:分钟
					int hour2 = getHour(date);
					int hour1 = getHour(now_date);
					int min2 = getMinute(date);
					int min1 = getMinute(now_date);
					// A later clock hour gives "today H:m" with no zero padding; otherwise the
					// minute difference is shown, so a message sent at 14:20 and read at 14:45
					// gives 25 plus the minutes-before label.
					if(hour1 > hour2) {
						result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_today)+" " + hour2 + ":" + min2;
					} else {
						int min = min1-min2;
						result = min + ICContext.getInstance().getAndroidContext().getString(R.string.base_label_more_min_before);
					}
				} else {
					// Earlier days of the same year show MM-dd HH:mm.
					result = getTime(timesamp);
				}
		   } else {
			   //不同的年份
			   result = getYearTime(timesamp) ;
			   
		   }
	
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  return result;
		 }
	public static String getRecentFormatTime(long timesamp) {
		String result = "";
		SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthSdf = new SimpleDateFormat("MM");
		SimpleDateFormat daySdf = new SimpleDateFormat("dd");
		
		long currentTimeMillis = System.currentTimeMillis();
		Date now_date = new Date(currentTimeMillis);
		Date time_date = new Date(timesamp);  
		
		String nowYear = yearSdf.format(now_date);
		String timeYear = yearSdf.format(time_date);
		String nowMonth = monthSdf.format(now_date);
		String timeMonth = monthSdf.format(time_date);
		
		if(nowYear.equals(timeYear)) {
			int nowDay = 0 ;
			int timeDay = 0 ;
			if(nowMonth.equals(timeMonth)) {
				nowDay= Integer.parseInt(daySdf.format(now_date));
				timeDay= Integer.parseInt(daySdf.format(time_date));
			} else {
				Calendar nowCalendar = Calendar.getInstance();  
				Calendar timeCalendar = Calendar.getInstance(); 
				nowCalendar.setTimeInMillis(currentTimeMillis); 
				timeCalendar.setTimeInMillis(timesamp); 
				nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
				timeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);
			} 
			
			
			// Same day-difference rule as getChatTime: 0 to 6 map to fixed labels and more than 6
			// to the over-a-week label, while a negative (future) difference matches nothing and
			// leaves "".
			int days = nowDay - timeDay;
			switch (days) {
			case 0:
					result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_today);
				break;
			case 1:
				result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_yesterday);
				break;
			case 2:
				result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_day_berfore_yesterday);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_less_one_week);
				break;
			}
			if (days > 6) {
				result = ICContext.getInstance().getAndroidContext().getString(R.string.base_label_more_one_week);
			}
		} else {
			//不同的年份
			result = getYearTime(timesamp) ;
			
		}
		return result;
	}
	
	/**
	 * 按指定格式格式化时间戳
	 */
	public static String getformatTime(long timesamp, String format) {
		SimpleDateFormat sb = new SimpleDateFormat(format);
		return sb.format(new Date(timesamp));
	}
	/**
	 * Fixed yyyy-MM-dd HH:mm:ss form of getformatTime(long, String).
	 */
	public static String getformatTime(long timesamp) {
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sb.format(new Date(timesamp));
	}
	public static String getYearMonDayTime(long timesamp) {
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd");
		return sb.format(new Date(timesamp));
	}
	public static String getYearTime(long timesamp) {
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sb.format(new Date(timesamp));
	}
	public static String getTime(long timesamp) {
		SimpleDateFormat sb = new SimpleDateFormat("MM-dd HH:mm");
		return sb.format(new Date(timesamp));
	}
	/**
	 * Current time as 14 digits with no separators, yyyyMMddHHmmss.
	 */
	public static String getTime() {
		SimpleDateFormat sb = new SimpleDateFormat("yyyyMMddHHmmss");
		return sb.format(new Date());
	}

	/**
	 * Unlike getTime2(long), which formats a given time as MM-dd, this overload formats the
	 * current time in full.
	 */
	public static String getTime2() {
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sb.format(new Date());
	}
	/**
	 * 得到现在时间
	 * 
	 * @return 字符串 yyyyMMdd
	 */
	public static String getStringTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(new Date());
	}
	/**
	 * 获取时:分
	 */
	public static String getHourAndMin(long time) {
		SimpleDateFormat sb = new SimpleDateFormat("HH:mm");
		return sb.format(new Date(time));
	}
	/**
	 * 获取年月，当月返回在今月
	 */
	public static String getYearAndMonth2(long time){
		// Both dates become six-digit yyyyMM strings; outside the current month the result is
		// split after the four year digits into yyyy/MM.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String currentDate = sdf.format(new Date());
		String day = sdf.format(new Date(time));
		if(currentDate.equals(day)){
			return "在今月";
		}
		else {
			return day.substring(0,4)+"/"+day.substring(4);
		}
	}
	/**
	 * 获取小时
	 */
	public static int getHour(Date date){
		// HOUR_OF_DAY gives 0 to 23 in the default time zone, the form getICEmailTime compares
		// against the current hour.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	
	/**
	 * 获取分钟
	 */
	public static int getMinute(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MINUTE);
	}
	
	/**
	 * 得到星期和时:分
	 */
	public static String getWeakHourAndMin(long time) {
		SimpleDateFormat sb = new SimpleDateFormat("EEEE HH:mm");
		return sb.format(new Date(time));
	}
	/**
	 * 字符串转long
	 */
	public static long getStringToDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The date starts as now, so a string not matching yyyy-MM-dd HH:mm returns the current
		// time instead of failing.
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	public static long getStringToDate2(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Same fallback to the current time; the pattern keeps only the date, so the result is
		// local midnight of that day.
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	

	/**
	 * 判断时间是否为当月
	 * 
	 * @return true为本月
	 */
	public static boolean isCurrentMonth(long time) {
		// The comparison is on yyyyMM text, so the same month of a different year is not current.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String currentDate = sdf.format(new Date());
		String day = sdf.format(new Date(time));
		if (currentDate.equals(day))
			return true;
		return false;
	}

	/**
	 * 判断内容的显示时间是否与上一条在同一个月
	 * 
	 * @param previousTime
	 *            上一条显示的时间
	 * @param currentTime
	 *            当前的显示时间
	 * @return true为同一个月 false不是
	 */
	public static boolean compareMonth(long previousTime, long currentTime) {
		// Both times are reduced to yyyyMM before comparing, so the order of the arguments does
		// not matter.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String currentDate = sdf.format(new Date(previousTime));
		String day = sdf.format(new Date(currentTime));
		if (currentDate.equals(day))
			return true;
		return false;
	}

	/**
	 * 判断传入的时间是否为今天，是返回0，不是返回相差的毫秒数（按天计）
	 * 
	 * @param time
	 * @return
	 */
	public static long compareDay(String time) {
		// Both dates are cut to local midnight through yyyy-MM-dd and then subtracted, so
		// yesterday at any hour typically gives 86400000; a non-numeric string leaves 0, the same
		// as today.
		long day = 0;
		try {
			time = getYearMonDayTime(Long.parseLong(time));
			day = getStringToDate2(getYearMonDayTime(System.currentTimeMillis())) - getStringToDate2(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	public static void main(String[] args) {
		long time = System.currentTimeMillis();
		String hour = long2String(time, "yyyy-MM-dd HH:mm:ss");
		String millis = "" + time;
		// Keeps the last three digits of the millisecond count, which are the milliseconds within
		// the current second, so a count ending in 123 appends "123" after the seconds.
		millis = millis.substring(millis.length() - 3);
		String timeStr = hour + " " + millis;

		
		System.out.print(timeStr);
	}

}

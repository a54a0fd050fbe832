/*
 * Formats millisecond timestamps into display strings and parses date strings back, with
 * getChatTime choosing a format by how many calendar days separate a message from now. Each
 * formatter is created per call with the default locale and time zone. The string checks
 * date2Today, date2Yesterday and inOneWeek expect text in yyyy-MM-dd HH:mm form, and dateToymd
 * keeps its date part.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	public static String getYearMonDayTime(long mtime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(mtime));
	}
	public static String getYearTime(long mtime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(mtime));
	}
	public static String getTime(long mtime){
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(new Date(mtime));
	}
	public static String getHourAndMin(long mtime){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(mtime));
	}
	public static String getWeakHourAndMin(long mtime){
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE HH:mm");
		return sdf.format(new Date(mtime));
	}
	/**
	 * Parses yyyy-MM-dd HH:mm text; on ParseException the trace is printed and the current time is
	 * returned, because date starts as new Date().
	 */
	public static long getStringToDate(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		try{
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	/**
	 * Works like getStringToDate but with the yyyy-MM-dd pattern, so a parsed result is local
	 * midnight of that day.
	 */
	public static long getStringToDate2(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try{
			date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	public static String getChatTime(long mtime){
		String time = null;
		try {
			time="";
			SimpleDateFormat y = new SimpleDateFormat("yyyy");
			SimpleDateFormat M = new SimpleDateFormat("MM");
			SimpleDateFormat d = new SimpleDateFormat("dd");
			//当前时间ms
			long curTime = System.currentTimeMillis();
			Date curDate = new Date(curTime);
			Date date = new Date(mtime);
			String yearNow = y.format(curDate);
			String yearThen = y.format(date);
			String monthNow = M.format(curDate);
			String monthThen = M.format(date);
			// Years are compared first, so a message from 31 Dec seen on 1 Jan goes to the else
			// branch and shows the full yyyy-MM-dd HH:mm form instead of the yesterday label.
			if(yearNow.equals(yearThen)){//同一年
				int day = 0;
				int then = 0;
				if(monthNow.equals(monthThen)){
					day = Integer.parseInt(d.format(curDate));
					then = Integer.parseInt(d.format(date));
				}else{//月份不同要根据总天数在累计  
					// Across months the day-of-year numbers are subtracted; for example, now 2 Mar
					// and a message on 28 Feb in a non-leap year give 61 - 59 = 2, which selects
					// the day-before-yesterday label.
					Calendar dayThen = Calendar.getInstance();
					Calendar dayNow = Calendar.getInstance();
					dayThen.setTimeInMillis(curTime);
					dayNow.setTimeInMillis(mtime);
					int day2 = dayThen.get(Calendar.DAY_OF_YEAR);//获取当日是一年中的第几天
					int day1 = dayNow.get(Calendar.DAY_OF_YEAR);//获取消息日期是一年中的第几天
					day = day2;
					then=day1;
				}
				// A timestamp later today than now still gives 0, but one on a later day gives a
				// negative difference and lands in default, as do gaps of 7 days or more.
				switch (day-then) {
				case 0://今天
					time=getHourAndMin(mtime);
					break;	
				case 1://昨天
					time = getStringByName("base_label_yesterday")+" "+getHourAndMin(mtime);
					break;	
				case 2://前天
					time = getStringByName("base_label_day_berfore_yesterday")+" "+getHourAndMin(mtime);
					break;	
				case 3://三天 一个星期以内
				case 4:
				case 5:
				case 6:
					time=getWeakHourAndMin(mtime);
					break;	
				default://一年以内 显示月日时间
					time=getTime(mtime);
					break;
				}
			}else{
				time = getYearTime(mtime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Looks up an Android string resource by name through the context held by JQIMCacheUtil; any
	 * exception yields an empty string, so the label prefix in getChatTime is then blank.
	 */
	private static String getStringByName(String name){
		try {
			int resId = JQIMCacheUtil.getInstance().getmContext().getResources().getIdentifier(name, "string", JQIMCacheUtil.getInstance().getmContext().getPackageName());
			return JQIMCacheUtil.getInstance().getmContext().getResources().getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 比较时间和当前日期
	 * @param mtime
	 * @param number 在当前日期上增加的天数
	 * @return true:当前日期加上number天后晚于mtime
	 * 		   false:否
	 */
	public static boolean compareTime(long mtime,int number){
		// Example: with number 7, the current moment moves forward a week, so the result is true
		// for any mtime earlier than that moment, including every past time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE,number);
		return c.getTime().after(new Date(mtime));
	}
	/**
	 * 日期转年月日的形式
	 * @param time
	 * @return
	 */
	public static String dateToymd(String time){
		// Keeps the text before the first space; a string with no space comes back whole.
		String[] timeArray = time.split(" ");
		return timeArray[0];
	}
	/**
	 * 是否是今天发的消息 
	 * @param time 消息发送的时间格式为：yyyy-MM-dd HH:mm
	 * @return true是，false否
	 */
	public static boolean date2Today(String time){
		Date d = new Date();
		String todayString = new SimpleDateFormat( "yyyy-MM-dd").format(d);
		return dateToymd(time).equals(todayString);
	}
	/**
	 * 是否是昨天发的消息
	 * @param time
	 * @return
	 */
	public static boolean date2Yesterday(String time){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, - 1);
		Date yesterd = calendar.getTime();
		String yesterdayString = new SimpleDateFormat( "yyyy-MM-dd").format(yesterd);
		return dateToymd(time).equals(yesterdayString);
	}
	/**
	 * 是否在一周以内，但不包括昨天、今天
	 * @param time
	 * @return
	 * @throws ParseException
	 */
	public static boolean inOneWeek(String time) throws ParseException{
		// Both bounds are exclusive and keep the current time of day, so the result is true only
		// when time is more than 24 hours ago and less than 8 days ago.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, - 1);
		Date yesterd = calendar.getTime();
		Calendar rightNow = Calendar.getInstance();
        rightNow.add(Calendar.DATE,-8);//日期减8天
        Date days = rightNow.getTime();
        // The time is parsed with the yyyy-MM-dd HH:mm pattern used elsewhere here. Input in
        // another form throws
        // ParseException to the caller.
        boolean one= yesterd.after(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        boolean eight = days.before(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        return one&&eight;
	}
}

/*
 * Turns epoch milliseconds into date strings in the device's default time zone, and turns
 * durations into clock-style text.
 */
package com.rensavan.schurter.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * A new formatter is built on every call, so no formatter state is shared between calls.
	 */
	public static String today(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    return sdf.format(new Date(System.currentTimeMillis()));
	}
	
	public static String formatDate(Long datatime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    return sdf.format(new Date(datatime));
	}

	public static String format2(long time,String pattern){
		Date d = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(d);
	}
	
	/**
	 * 获取昨天日期
	 */
	public static String yesterday(){
		Long dat = System.currentTimeMillis() - 24*60*60*1000;
		return formatDate(dat);
	}

	public static String formatDuration(long findTime){
		AppUtils.logEvent("findTime:" + findTime);
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Example: 3725000 ms gives hour 1, then minute 2, then second 5, returned as 1:02:05.
		// Exactly one hour is not above 3600 seconds, so it prints as 60:00.
		if(findTime/1000 > 60*60){//大于一小时
			hour = (int) (findTime/1000/3600);
			findTime -= hour*3600*1000L;
		}
		if(findTime/1000 >= 60){//大于等于一分钟
			minute = (int) (findTime/1000/60);
			findTime -= minute*60*1000;
		}
		second = (int) (findTime/1000);
		if(hour > 0){
			return hour+":"+(minute<10?"0":"")+minute+":"+(second<10?"0":"")+second;
		}
		return (minute<10?"0":"")+minute+":"+(second<10?"0":"")+second;
	}
	
}

/*
 * Turns timestamps into display strings in the device's default locale and time zone, with each
 * method building its own SimpleDateFormat. The string-taking variants parse only inputs of 12 or
 * more characters and otherwise fall back to the current time, as does the Lottery variant for
 * null or non-positive input. TimStampToHumanFormat alone takes seconds and gives a relative age.
 */
package com.intel.yxapp.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeFormat {
	@SuppressLint("SimpleDateFormat")
	public static String TimeStampToTime(long timestamp) {
		// a is the AM/PM marker and hh the 12-hour clock, so the output looks like PM 03:05.
		SimpleDateFormat dateFormat = new SimpleDateFormat("a hh:mm");
		Date date = new Date(timestamp);
		String dateString = dateFormat.format(date);
		return dateString;

	}

	public static String TimeStampToTime_chat(long timeSecond) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss"); 
		String timeStrLong = formatter.format(new Date(timeSecond));
		return timeStrLong;

	}
	
	public static String TimeStampToTime_Product_detail_Publisher(String timemills) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		Long time;
		// The length check screens out empty and short values such as seconds-based stamps; a
		// 13-digit millisecond string parses, while non-digit text makes Long.valueOf throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(timemills)&&timemills.length()>=12){
			time=Long.valueOf(timemills);
		}else{
			time=Long.valueOf(System.currentTimeMillis());
		}
		
		String timeStrLong = formatter.format(new Date(time));
		return timeStrLong;

	}
	
	public static String TimeStampToTime_Product_detail(String timemills){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Long time;
		if(!TextUtils.isEmpty(timemills)&&timemills.length()>=12){
			time=Long.valueOf(timemills);
		}else{
			time=Long.valueOf(System.currentTimeMillis());
		}
		
		String timeStrLong = formatter.format(new Date(time));
		return timeStrLong;
	}
	
	
public static String TimeStampToTime_Lottery(Long timaStamp){
		
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm"); 
		if(timaStamp==null||timaStamp<=0){
			timaStamp=System.currentTimeMillis();
		}
		
		String timeStrLong = formatter.format(new Date(timaStamp));
		return timeStrLong;
	}
	
	
	
	public static String TimeStampToTime_Product_detail_phoneCall(String timemills) {
		// zzz adds the short time-zone name after the time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz"); 
		Long time;
		if(!TextUtils.isEmpty(timemills)&&timemills.length()>=12){
			time=Long.valueOf(timemills);
		}else{
			time=Long.valueOf(System.currentTimeMillis());
		}
		
		String timeStrLong = formatter.format(new Date(time));
		return timeStrLong;

	}
	
	

	public static String TimeStampToDateTime(long timestamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");
		Date date = new Date(timestamp);
		String dateString = dateFormat.format(date);
		return dateString;

	}

	/**
	 * The timestamp is in seconds, because the current time is divided by 1000 before subtracting.
	 * A future timestamp gives a negative difference and lands in the first branch.
	 */
	public static String TimStampToHumanFormat(long timestamp) {
		long now_time = System.currentTimeMillis() / 1000;
		long time = now_time - timestamp;
		String unit;
		int number;
		String result;
		// Example: a difference of 7300 seconds is at least 3600 and under 86400, so 7300 / 3600 =
		// 2 and the result is 2小时前.
		if (time < 60) {
			result = "刚刚";
		} else {
			if (time < 3600) {
				unit = "分钟";
				number = (int) time / 60;
			} else if (time < 86400) {
				unit = "小时";
				number = (int) (time / 3600);
			} else if (time < 2592000) {
				unit = "天";
				number = (int) (time / 86400);
			} else if (time < 31104000) {
				unit = "月";
				number = (int) (time / 2592000);
			} else {
				unit = "年";
				number = (int) (time / 31104000);
			}

			result = new StringBuilder(String.valueOf(number)).append(unit)
					.append("前").toString();
		}
		return result;
	}
}

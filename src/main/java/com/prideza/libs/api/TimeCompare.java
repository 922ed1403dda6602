/*
 * Counts whole hours between timestamps written as yyyy-MM-dd HH:mm, parsed in the default time
 * zone.
 */
package com.prideza.libs.api;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCompare {

	private static final int hour = 3600000; //60 * 60 * 1000，一小时的毫秒数等于60分钟乘以60秒再乘以1000毫秒
	
	/**
	 * Returns et minus st in hours, truncated toward zero: 10:00 to 12:59 on one day gives 2, the
	 * reverse gives -2. A parse failure returns 0, the same as a gap under an hour.
	 */
	public static int compareHourTime(String st, String et){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int i = 0;//初始化
		try {
			Date d1 = df.parse(et);
			Date d2 = df.parse(st);
			long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
			i = (int)(diff / hour);	
		} catch (Exception e) {
			//解析异常
		}
		return i;
	}

	/**
	 * Hours from st to now; a future st gives a negative count, and a parse failure gives 0.
	 */
	public static int compareHourTime(String st) {
		DateFormat stime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int i = 0;//初始化
		try {
			Date d2 = stime.parse(st);
			long diff = 0;
			diff = System.currentTimeMillis() - d2.getTime();//这样得到的差值是毫秒级别
			i = (int) (diff / hour);
		} catch (Exception e) {
			//解析异常
		}
		return i;
		
	}
	
}

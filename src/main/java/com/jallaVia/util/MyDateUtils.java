/*
 * Converts between Date and text in an ISO-like pattern with a numeric zone offset, and counts
 * whole days between two timestamps. Null or unparsable input makes every day count return 0.
 */
package com.jallaVia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDateUtils {
	
	public final static String DATETIME_STRING_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	
	static Date stringToDate(String dateString, String dateFormat){
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat (dateFormat, Locale.JAPAN);
		Date d = null;
		try {
			d = sdf.parse (dateString);
		} catch (ParseException e) {
			// 解析に失敗した場合nullが設定される
		}
		return d;
	}
	
	static String dateToString(Date d, String dateFormat){
		SimpleDateFormat sdf = new SimpleDateFormat (dateFormat, Locale.JAPAN);
		return sdf.format(d);
	}

	public static String getTodayDateString(){
		return dateToString(new Date(), DATETIME_STRING_FORMAT);
	}
	
	public static int getDiffDaysFromPastToNow(String pastDateString) {
		if(pastDateString == null) {return 0;}
		return getDiffDays(stringToDate(pastDateString, DATETIME_STRING_FORMAT), new Date());
	}

	public static int getDiffDays(String fromDateString, String toDateString) {
		if(fromDateString == null || toDateString == null) {return 0;}
		return getDiffDays(stringToDate(fromDateString, DATETIME_STRING_FORMAT), stringToDate(toDateString, DATETIME_STRING_FORMAT));
	}

	public static int getDiffDays(Date from, Date to) {
		if(from == null) { return 0; }
		if(to == null) { return 0; }
		long diff = to.getTime() - from.getTime();
		// Integer division truncates toward zero: a span of 36 hours gives 1, and a negative span
		// of 36 hours gives -1.
		return (int)(diff / (1000 * 60 * 60 * 24));
	}
}

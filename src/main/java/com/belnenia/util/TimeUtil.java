/*
 * Formats and parses dates with a new SimpleDateFormat on each call, using the device's default
 * locale and time zone except where a locale is given.
 */
package com.belnenia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类。服务端与本地缓存的日期都是 yyyy-MM-dd（后面可带时间）。
 */
public class TimeUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 当天日期 yyyy-MM-dd，用于和缓存/请求里的日期比较 */
	public static String getFormatDate(long time) {
		return getFormatDate(new Date(time));
	}

	public static String getFormatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** 解析 yyyy-MM-dd 开头的日期，时间部分忽略 */
	public static Date parseStringToDate(String dateStr) throws ParseException {
		// parse reads only the leading part that matches the pattern, so "2015-06-05 12:30" gives
		// midnight of that day; a string that does not start with the pattern throws
		// ParseException.
		return new SimpleDateFormat(DATE_FORMAT).parse(dateStr);
	}

	/**
	 * 拆成 {年, 月, 日}，如 "2015-06-05" 得 {"2015", "Jun", "05"}；解析不了时三项都是 ""。
	 */
	public static String[] getDateFormatStr(String dateStr) {
		try {
			Date date = parseStringToDate(dateStr);
			// Locale.ENGLISH keeps the month abbreviation in English whatever the device locale
			// is.
			return new SimpleDateFormat("yyyy MMM dd", Locale.ENGLISH).format(date).split(" ");
		} catch (ParseException e) {
			return new String[] { "", "", "" };
		}
	}

	/** 秒级时间戳转 yyyy-MM-dd HH:mm */
	public static String getNewDateFormat(String seconds) {
		// A non-numeric argument throws NumberFormatException, which is not caught here.
		long time = Long.parseLong(seconds) * 1000;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static String dateFormatToString(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** 把 yyyy-MM-dd 的日期换成 format；解析不了时原样返回 */
	public static String dateFormatToString(String dateStr, String format) {
		try {
			return dateFormatToString(parseStringToDate(dateStr), format);
		} catch (ParseException e) {
			return dateStr;
		}
	}

	/** 秒数显示为 mm:ss，如 75 得 "01:15" */
	public static String timerShow(int seconds) {
		// Minutes are not wrapped into hours, so 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}

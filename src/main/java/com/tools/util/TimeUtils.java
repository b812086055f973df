/*
 * Formats wall-clock times and reads them back. Every call builds its own SimpleDateFormat, so no
 * formatter is shared between calls or threads.
 */
package com.tools.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 时间工具类。 */
public final class TimeUtils {
	/** 时间戳格式：timeStamp 与 format 写出，secondsSince 读回。 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** 当前毫秒数。 */
	public static long currentMillis() { return System.currentTimeMillis(); }

	/** 当前秒数。 */
	public static long currentSeconds() { return currentMillis() / 1000; }

	/** 当前时间的时间戳文本。 */
	public static String timeStamp() { return format(new Date()); }

	/** 指定时间的时间戳文本。 */
	public static String format(Date date) { return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(date); }

	/** 距时间戳文本的秒数；无法解析时返回 Long.MAX_VALUE（视为过期）。 */
	public static long secondsSince(String timestamp) {
		try {
			// Parsing uses the device's default time zone, the same one format writes in, so a
			// timestamp round-trips. A future timestamp gives a negative count, and null or
			// malformed text is caught and gives Long.MAX_VALUE.
			return (currentMillis() - new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(timestamp).getTime()) / 1000;
		} catch (Exception ex) {
			return Long.MAX_VALUE;
		}
	}

	/** 今天的日期文本（yyyy-MM-dd）。 */
	public static String getToday() { return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()); }

	/** 用作文件名的时间文本。 */
	public static String fileTimeStamp() { return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()); }
}

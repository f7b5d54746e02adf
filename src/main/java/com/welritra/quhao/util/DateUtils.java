/*
 * Converts server date strings between patterns with a new SimpleDateFormat in Locale.CHINA on
 * every call. isDate parses strictly and requires the whole string to match, while convert and
 * yyyyMMddHHmmss2Date use the default lenient parsing and fall back to the input or null when
 * parsing fails.
 */
package com.welritra.quhao.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文本转换。服务器的时间为 "yyyy-MM-dd HH:mm:ss"，预订时间为 "yyyy-MM-dd HH:mm"。
 */
public class DateUtils {

	/**
	 * value 能按 pattern 完整解析（不宽松）时为 true，例如 isDate("2015-05-10 18:30", "yyyy-MM-dd HH:mm")。
	 */
	public static boolean isDate(String value, String pattern) {
		if (StringUtils.isNull(value) || StringUtils.isNull(pattern)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Non-lenient mode rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		format.setLenient(false);
		// ParsePosition makes parse report where it stopped instead of throwing, e.g. "2015-05-10
		// 18:30x" stops at index 16 while the length is 17, so the result is false.
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(value, position);
		// 整个字符串都要解析完，不能剩下多余的字符
		return date != null && position.getIndex() == value.length();
	}

	/**
	 * "2015-05-10 18:30" -> "05-10 18:30"；解析不了时原样返回。
	 */
	public static String yyyyMMddHHmm2MMddHHmm(String value) {
		return convert(value, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
	}

	/**
	 * "2015-05-10 18:30:00" -> 该时刻的 Date；解析不了时为 null。
	 */
	public static Date yyyyMMddHHmmss2Date(String value) {
		if (StringUtils.isNull(value)) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * "2015-05-10 18:30:00" -> "2015-05-10"；解析不了时原样返回。
	 */
	public static String yyyyMMddHHmmss2yyyyMMdd(String value) {
		return convert(value, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
	}

	private static String convert(String value, String from, String to) {
		if (StringUtils.isNull(value)) {
			// Null or whitespace-only input is returned unchanged.
			return value;
		}
		try {
			// parse(String) only needs a matching prefix, so "2015-05-10 18:30:00" with from
			// "yyyy-MM-dd HH:mm" still parses and the trailing ":00" is ignored.
			Date date = new SimpleDateFormat(from, Locale.CHINA).parse(value);
			return new SimpleDateFormat(to, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return value;
		}
	}

}

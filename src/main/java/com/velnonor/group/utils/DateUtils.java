/*
 * Parses and formats dates with SimpleDateFormat, making a new formatter on each call, so calls
 * from different threads never share one.
 */
package com.velnonor.group.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类；接口返回的日期格式为"yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 解析接口返回的日期，格式不对时返回null
	 */
	public static Date getDate(String date) {
		try {
			// parse(String) ignores text after a matching date; only a ParseException yields null.
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按pattern格式化日期，如"MM月dd日"
	 */
	public static String getDate(Date date, String pattern) {
		// pattern uses SimpleDateFormat letters; an invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(date);
	}
}

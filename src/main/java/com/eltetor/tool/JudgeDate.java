/*
 * Checks that a whole string parses as a valid date in the given pattern.
 */
package com.eltetor.tool;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	/**
	 * @param text 日期字符串
	 * @param pattern 格式, 如 "yyyy-MM-dd"
	 * @return 整个字符串按格式解析成功且日期合法时为 true
	 */
	public static boolean isDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
		// over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// The index check rejects input with extra characters after a valid date.
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}

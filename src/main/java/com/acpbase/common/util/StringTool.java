/*
 * Treats null, blank and the literal "null" alike as empty, and offers a few helpers built on that
 * test.
 */
package com.acpbase.common.util;

import java.util.regex.Pattern;

/**
 * 字符串工具. null, "" and "null" (after trim) all count as empty.
 */
public class StringTool {

	public static boolean isNull(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		// The comparison is case-sensitive: " null " counts as empty, but "NULL" does not.
		return s.length() == 0 || "null".equals(s);
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/** 空值返回 "" */
	public static String getNotNullStr(String str) {
		// A non-empty value is returned untrimmed, so " a " stays " a ".
		return isNull(str) ? "" : str;
	}

	/** 空值返回默认值 */
	public static String getDefultNotNullStr(String str, String defaultStr) {
		return isNull(str) ? defaultStr : str;
	}

	/** 整个文本是否匹配正则 */
	public static boolean matchingText(String regex, String text) {
		if (regex == null || text == null) {
			return false;
		}
		// matches() needs the whole text to fit, so "\\d+" against "12a" gives false.
		return Pattern.compile(regex).matcher(text).matches();
	}
}

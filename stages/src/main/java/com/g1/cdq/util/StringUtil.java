package com.g1.cdq.util;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * @return true when the string is null, empty or only whitespace
	 */
	public static boolean isBlank(String s) {
		// trim drops every char up to U+0020, so control characters alone also count as blank.
		return s == null || s.trim().length() == 0;
	}
}

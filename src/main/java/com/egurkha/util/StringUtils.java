package com.egurkha.util;

public class StringUtils {

	/** True for null and for text that is empty or blank. */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}
}

/*
 * Null-safe checks for blank text and lenient parsing of whole numbers.
 */
package com.michael.util;

public class StringUtils {

	/** null, "" and blanks only are empty */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.toString().trim().length() == 0;
	}

	public static int toInt(Object obj) {
		return toInt(obj, 0);
	}

	/** The number in obj's text, or defValue when there is none. */
	public static int toInt(Object obj, int defValue) {
		if (obj == null) {
			return defValue;
		}
		try {
			// Trimmed first, so " 42 " gives 42, while "4.5" or "" gives defValue.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}

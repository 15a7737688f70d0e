/*
 * Formats and parses dates with one day-only pattern, making a new formatter each call because
 * SimpleDateFormat is not thread-safe.
 */
package com.michael.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text: one format, "yyyy-MM-dd", both ways.
 */
public class DateUtils {

	private static final String FORMAT = "yyyy-MM-dd";

	public static String getCurrentDate() {
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
	}

	/** The date of text, or the epoch's start when text is no date. */
	public static Date stringToDateTime(String text) {
		try {
			// Parsing stops after the day, so text with a time appended still gives that day at
			// midnight.
			return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return new Date(0);
		}
	}
}

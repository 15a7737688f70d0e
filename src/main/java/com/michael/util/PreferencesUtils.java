/*
 * Reads and writes strings in a private preferences file named "framework".
 */
package com.michael.util;

import android.content.Context;

/**
 * The framework's own small settings, apart from the app's.
 */
public class PreferencesUtils {

	public static final String PREFERENCES_NAME = "framework";

	public static String getString(Context context, String key) {
		// A missing key reads as "", never null.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit writes before returning, and its result is not checked.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

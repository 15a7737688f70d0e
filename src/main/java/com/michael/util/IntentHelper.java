/*
 * Opens the system's SMS and dial screens for a number; from a non-activity context Android needs
 * FLAG_ACTIVITY_NEW_TASK to start them.
 */
package com.michael.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a number to the system's SMS and dial screens.
 */
public class IntentHelper {

	public static void startSMS(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		context.startActivity(intent);
	}

	public static void startCall(Context context, String phone) {
		// ACTION_DIAL only fills in the dialer, so the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}

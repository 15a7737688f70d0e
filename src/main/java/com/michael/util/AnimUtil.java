/*
 * Picks the animation for a change of screen; it takes effect only when called right after
 * startActivity or finish.
 */
package com.michael.util;

import android.app.Activity;

import com.michael.cpcc.R;

public class AnimUtil {

	/** 1: the new screen comes in from the right; other values: the old one comes back from the left. */
	public static void setTransition(Activity activity, int type) {
		if (type == 1) {
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else {
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
}

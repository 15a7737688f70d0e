/*
 * Keeps one app-wide stack of open activities: screens are added and removed one by one, and the
 * finish methods close the most recently added ones first.
 */
package com.michael.framework;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens: each screen adds itself when created and leaves when destroyed.
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes it wherever it sits, not only from the top.
		activityStack.remove(activity);
	}

	/** 结束当前Activity */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			// Pops before finishing, so the stack no longer holds the screen being closed.
			Activity activity = activityStack.pop();
			activity.finish();
		}
	}

	/** 结束所有Activity */
	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// Each pass pops one, so the loop ends once every recorded screen is finished.
			activityStack.pop().finish();
		}
	}
}

/*
 * Keeps a stack of pages for each tab index, all in static state shared by the whole app.
 * registerActivity must run before any other call, since add and goBack open transactions on that
 * activity. add hides the current top and pushes the new page, and goBack removes the top, shows
 * the one beneath it and calls its onInit.
 */
package com.michael.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * One stack of pages per tab of the registered screen: the top one is shown in the tab's
 * container, the ones below it are hidden until it goes back.
 */
public class FManager {

	private static Activity activity;
	private static final Map<Integer, Stack<BaseFragment>> stacks = new HashMap<Integer, Stack<BaseFragment>>();

	/** the screen whose tabs hold the stacks; they start empty */
	public static void registerActivity(Activity act) {
		activity = act;
		// Cleared because pages recorded for an earlier screen don't belong to the new one.
		stacks.clear();
	}

	/**
	 * Creates a tab's stack the first time it is asked for, so every index has a stack.
	 */
	private static Stack<BaseFragment> stack(int index) {
		Stack<BaseFragment> stack = stacks.get(index);
		if (stack == null) {
			stack = new Stack<BaseFragment>();
			stacks.put(index, stack);
		}
		return stack;
	}

	/** shows fragment on top of the tab's stack */
	public static void add(int index, BaseFragment fragment) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		if (hasAdded(index)) {
			// Hides the old top before adding, so only one page per tab is visible.
			ft.hide(getTopFragment(index));
		}
		ft.add(fragment.getContainerViewId(), fragment, fragment.getFragmentTag());
		ft.commit();
		// Pushed right away even though the commit runs later, so hasAdded and getTopFragment
		// already see the new page.
		stack(index).push(fragment);
	}

	public static boolean hasAdded(int index) {
		return !stack(index).isEmpty();
	}

	public static BaseFragment getTopFragment(int index) {
		// peek throws EmptyStackException when the tab has no pages, so check hasAdded first.
		return stack(index).peek();
	}

	public static boolean canGoBack(int index) {
		// Needs at least two pages, so goBack always leaves a page to show.
		return stack(index).size() > 1;
	}

	/** removes the tab's top page and shows the one below it again */
	public static void goBack(int index) {
		BaseFragment top = stack(index).pop();
		activity.getFragmentManager().beginTransaction().remove(top).show(getTopFragment(index)).commit();
		// After the pop the top is the revealed page, which gets onInit to refresh.
		getTopFragment(index).onInit();
	}
}

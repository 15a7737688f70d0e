/*
 * Holds app-wide constants plus two pieces of static state: a 13-entry colour palette that init
 * fills and addColor hands out by list index, and a map of period session codes and names that
 * setPeriodMap stores and getPeriodCode/getPeriodName read. init and setPeriodMap must run before
 * the readers, since the palette starts empty and the map starts null.
 */
package com.michael.cpcc.config;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppConfig {
	public static final int PAGE_SIZE = 20;// 默认分页大小
	public static final int TYPE_PROPOSAL_LIST = 1;
	public static final int TYPE_PROPOSAL_MY = 2;
	public static final int TYPE_PROPOSAL_FEEDBACK = 3;
	public static final int TYPE_OPINION = 4;
	public static final int TYPE_RESUMPTION = 5;
	public static final int TYPE_CREDIT = 6;
	public static final int DEFAULT_PERIOD = 11;
	/**
	 * Not final, unlike the other constants, so it can be reassigned at run time.
	 */
	public static int DEFAULT_PERIODSESSION = 113;

	/** 色板 */
	private static List<Integer> colors = new ArrayList<Integer>(13);

	public static void init() {
		setColors();
	}

	public static void addColor(List<Map<String, String>> items) {
		for (int i = 0; i < items.size(); i++) {
			Map<String, String> map = items.get(i);
			// Cycles through the 13 colours by index: i = 14 gives 14 % 13 = 1; the loop body runs
			// at most once because the remainder is already below 13.
			int j = i;
			while (j > 12) {
				j = j % 13;
			}
			map.put("color", String.valueOf(colors.get(j)));
		}
	}

	private static Map<String, String> periodMap;

	public static void setPeriodMap(Map<String, String> map) {
		periodMap = map;
	}

	/**
	 * A type of -1 reads "before", 0 reads "now" and any other value reads "after"; name appends
	 * "name", so (-1, true) gives "periodsessionbeforename".
	 */
	private static String getPeriodKey(int type, boolean name) {
		String key;
		if (type == -1) {
			key = "periodsessionbefore";
		} else if (type == 0) {
			key = "periodsessionnow";
		} else {
			key = "periodsessionafter";
		}
		if (name) {
			key += "name";
		}
		return key;
	}

	public static String getPeriodCode(int type) {
		return periodMap.get(getPeriodKey(type, false));
	}

	public static String getPeriodName(int type) {
		return periodMap.get(getPeriodKey(type, true));
	}

	private static void setColors() {
		colors = new ArrayList<Integer>(13);
		colors.add(Color.rgb(246, 182, 80));
		colors.add(Color.rgb(193, 209, 71));
		colors.add(Color.rgb(245, 143, 106));
		colors.add(Color.rgb(124, 186, 250));
		colors.add(Color.rgb(210, 121, 254));
		colors.add(Color.rgb(253, 153, 26));
		colors.add(Color.rgb(220, 10, 30));
		colors.add(Color.rgb(10, 100, 90));
		colors.add(Color.rgb(100, 120, 250));
		colors.add(Color.rgb(230, 105, 200));
		colors.add(Color.rgb(180, 230, 120));
		colors.add(Color.rgb(80, 190, 250));
		colors.add(Color.rgb(222, 10, 100));
	}

}

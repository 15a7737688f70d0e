/*
 * Sorts SortModel entries by their sort letter, placing every entry whose letter is "#" after all
 * lettered entries.
 */
package com.michael.cpcc.quicksearch;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
	
	public int compare(SortModel o1, SortModel o2) {
		//按字母顺序先后排序
		if (o2.getSortLetters().equals("#") && !o1.getSortLetters().equals("#")) {
			return -1;
		}else if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			return 1;
		}else{
			// When both letters are "#", they compare equal here.
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}

/*
 * Base class holding the one sort letter that subclasses such as ContactsInfo fill in when they
 * are built; it is null until set.
 */
package com.michael.cpcc.quicksearch;

import java.io.Serializable;

/**
 * An entry of a list sorted by PinyinComparator: its letter is the upper-case initial of its
 * name's pinyin, "#" when there is none.
 */
public class SortModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

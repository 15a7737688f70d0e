/*
 * Turns reply rows into contacts that carry a sort letter, for an alphabetical list. getModel
 * copies id, name and mobile and takes the letter from the first character of the name through
 * pinyin4j; getList applies it to every row and then sorts the result with PinyinComparator.
 */
package com.michael.cpcc.protocol;

import com.michael.cpcc.quicksearch.PinyinComparator;
import com.michael.cpcc.quicksearch.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * A contact as the local store keeps it (table ContactsInfo, key id).
 */
public class ContactsInfo extends SortModel {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;

	/** the contacts of the rows, sorted by their letters */
	public static List<ContactsInfo> getList(List<Map<String, String>> body) {
		List<ContactsInfo> list = new ArrayList<ContactsInfo>();
		for (Map<String, String> map : body) {
			list.add(getModel(map));
		}
		Collections.sort(list, new PinyinComparator());
		return list;
	}

	/** the contact of a row (id, name, mobile) */
	public static ContactsInfo getModel(Map<String, String> map) {
		ContactsInfo info = new ContactsInfo();
		info.setId(map.get("id"));
		info.setName(map.get("name"));
		info.setPhone(map.get("mobile"));
		// A missing name counts as empty, so it keeps the "#" letter.
		String name = info.getName() == null ? "" : info.getName();
		String letter = "#";
		if (name.length() > 0) {
			// pinyin4j gives readings only for a Chinese character and null otherwise; in that
			// case the name's own first character is used, so "bob" gives "B".
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
			letter = (pinyin != null && pinyin.length > 0 ? pinyin[0] : name).substring(0, 1).toUpperCase();
		}
		// Only a single A–Z letter is kept; for example, "1abc" gives "1", which becomes "#".
		info.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
		return info;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}

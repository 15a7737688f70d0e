/*
 * Lists contacts with a letter header on the first row of each letter group. getView shows the
 * header only when the row's position equals the first position that getPositionForSection finds
 * for the first character of its letters. That method scans from the start of the list, so each
 * letter gets a single header only when its contacts sit next to each other.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.michael.cpcc.R;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.framework.AQuery;
import com.michael.widget.GenericAdapter;

import java.util.List;

/**
 * All contacts in letter order; the first of each letter carries the letter as a header.
 */
public class ContactsAllAdapter extends GenericAdapter<ContactsInfo> {

	public ContactsAllAdapter(Context context, List<ContactsInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_contacts_all, parent);
		}
		ContactsInfo info = getItem(position);
		String letter = info.getSortLetters();
		AQuery aq = new AQuery(convertView);
		aq.find(R.id.item_letter).text(letter);
		// For letters A, A, B, position 2 is the first B and shows its header, while position 1
		// hides it; an empty sort letter would make charAt(0) throw.
		if (position == getPositionForSection(letter.charAt(0))) {
			aq.find(R.id.item_letter).visible();
		} else {
			aq.find(R.id.item_letter).gone();
		}
		aq.find(R.id.item_name).text(info.getName());
		return convertView;
	}

	/** the position of the first contact under letter, -1 when there is none */
	public int getPositionForSection(char letter) {
		// The scan is linear, so each row drawn walks the list up to the start of its group.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getSortLetters().charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}
}

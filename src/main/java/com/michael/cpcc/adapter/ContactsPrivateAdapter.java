/*
 * Lists the user's private groups behind a fixed add row. Subclasses change only the add row's
 * text, through getAddText.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.michael.cpcc.R;
import com.michael.framework.AQuery;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

/**
 * The user's private groups: the first row adds one, then the groups (name). getItem and removeAt
 * count the groups only, so row n shows group n - 1.
 */
public class ContactsPrivateAdapter extends GenericAdapter<Map<String, String>> {

	public ContactsPrivateAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	/**
	 * Overridden by ContactsGroupAdapter; nothing else in the row changes.
	 */
	protected String getAddText() {
		return "添加个人组";
	}

	@Override
	public int getCount() {
		// Adds one row for the add entry, so an empty list still shows it: 3 groups give 4 rows.
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_single, parent);
		}
		AQuery aq = new AQuery(convertView);
		// Row 0 is always the add entry, in the theme colour with a leading "+ ".
		if (position == 0) {
			aq.find(R.id.item_name).textColorId(R.color.theme).text("+ " + getAddText());
		} else {
			// Shifts back by one, so row 1 shows the first group, read from its "name" key.
			aq.find(R.id.item_name).textColorId(R.color.black).text(getItem(position - 1).get("name"));
		}
		return convertView;
	}
}

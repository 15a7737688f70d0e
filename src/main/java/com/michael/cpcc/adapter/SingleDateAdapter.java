/*
 * A two-field row adapter. The caller names the map keys that hold the title and the date, so one
 * adapter serves lists whose fields have different names.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.michael.cpcc.R;
import com.michael.framework.AQuery;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of a name and a date (item_single_date): the row's value under nameKey, and its value under
 * dateKey through UIHelper.formatDate.
 */
public class SingleDateAdapter extends GenericAdapter<Map<String, String>> {
	/**
	 * Map keys read from every row, fixed when the adapter is built.
	 */
	private String nameKey, dateKey;

	public SingleDateAdapter(Context context, List<Map<String, String>> list,
			String nameKey, String dateKey) {
		super(context, list);
		this.nameKey = nameKey;
		this.dateKey = dateKey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_single_date, parent);
		}

		Map<String, String> data = getItem(position);
		AQuery aq = new AQuery(convertView);
		// Strips HTML from the name before showing it. The date goes through the shared formatter
		// instead of being shown raw.
		aq.find(R.id.item_name).text(UIHelper.clearHtml(data.get(nameKey)));
		aq.find(R.id.item_date).text(UIHelper.formatDate(data.get(dateKey)));
		return convertView;
	}
}

/*
 * Fills each proposal row from a string map: summary as title, text as description, date hidden,
 * plus a section header chosen from the "lead" value of this row and the row before it. A header
 * appears only at position 0 and where a "0" row directly follows a "1" row, so one header per
 * group shows when lead rows come first.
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

public class ProposalAdapter extends GenericAdapter<Map<String, String>> {

	public ProposalAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_proposal_my, parent);
		}
		Map<String, String> data = getItem(position);
		AQuery aq = new AQuery(convertView);
		aq.find(R.id.item_title).text(data.get("summary"));
		aq.find(R.id.item_desc).text(data.get("text"));
		aq.find(R.id.item_date).gone();
		String lead = data.get("lead");
		if (position == 0) {
			// 领衔提案 附议提案
			if (lead.equalsIgnoreCase("1")) {
				aq.find(R.id.item_split).text("领衔提案").visible();
			} else if (lead.equalsIgnoreCase("0")) {
				aq.find(R.id.item_split).text("附议提案").visible();
			} else {
				aq.find(R.id.item_split).gone();
			}
		} else {
			// Example: leads 1,1,0,0 give headers at rows 0 and 2 only; leads 0,1,0 give one at
			// row 0 and another at row 2.
			if (lead.equalsIgnoreCase("0")
					&& getItem(position - 1).get("lead").equalsIgnoreCase("1")) {
				aq.find(R.id.item_split).text("附议提案").visible();
			} else {
				aq.find(R.id.item_split).gone();
			}
		}
		return convertView;
	}

}

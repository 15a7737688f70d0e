/*
 * Fills proposal rows from maps. The description line depends on the type set beforehand.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.michael.cpcc.R;
import com.michael.cpcc.config.AppConfig;
import com.michael.framework.AQuery;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

/**
 * The rows of LvzhiListActivity: the proposal's summary, then its lead proposer (proposal query)
 * or its number (proposals for feedback).
 */
public class LvzhiAdapter extends GenericAdapter<Map<String, String>> {
	/**
	 * Stays 0 until setType is called. Any value other than the feedback type shows the lead
	 * proposer.
	 */
	private int type;

	public LvzhiAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_proposal_my, parent);
		}
		Map<String, String> data = getItem(position);
		AQuery aq = new AQuery(convertView);
		// Hides the layout's divider for this list.
		aq.find(R.id.item_split).gone();
		aq.find(R.id.item_title).text(data.get("summary"));
		// Compared on every getView, so setType should come before the list is shown or be
		// followed by a refresh.
		if (type == AppConfig.TYPE_PROPOSAL_FEEDBACK) {
			aq.find(R.id.item_desc).text("提案号：" + data.get("number"));
		} else {
			aq.find(R.id.item_desc).text("领衔人：" + data.get("lingxianname"));
		}
		// The date slot holds the proposal's status here.
		aq.find(R.id.item_date).text(data.get("status"));
		return convertView;
	}

}

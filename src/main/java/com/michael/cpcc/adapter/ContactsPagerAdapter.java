/*
 * Serves the first two contact pages from their own layouts and leaves every later page to the
 * parent's pull-to-refresh list. Both paths tag the page the same way, so lookups by tag work at
 * every position.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.michael.cpcc.R;
import com.michael.util.UIHelper;

import java.util.List;

/**
 * The contacts tab's pages, page i tagged "item-" + i: all contacts by letter (listview, sidrbar,
 * dialog), the organisation tree (treeView), then pull-to-refresh lists (private groups, discussion
 * groups, conversations).
 */
public class ContactsPagerAdapter extends ListViewPagerAdapter {
	private Context mContext;

	public ContactsPagerAdapter(Context context, List<String> titles) {
		super(context, titles);
		mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Positions 0 and 1 are inflated layouts. Position 2 and above are plain pull lists built
		// by the parent.
		if (position > 1) {
			return super.instantiateItem(container, position);
		}
		View page = UIHelper.inflater(mContext, position == 0 ? R.layout.pager_contacts_all : R.layout.pager_contacts_org);
		// Uses the same tag form as the parent, so findViewWithTag("item-0") finds the
		// all-contacts page.
		page.setTag("item-" + position);
		container.addView(page);
		return page;
	}
}

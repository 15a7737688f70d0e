/*
 * Reuses the private-group list's rows and layout for discussion groups. Only the text of the
 * leading add row differs, and it comes from getAddText.
 */
package com.michael.cpcc.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The discussion groups the user is in: the first row adds one, then the groups, as
 * ContactsPrivateAdapter.
 */
public class ContactsGroupAdapter extends ContactsPrivateAdapter {

	public ContactsGroupAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	@Override
	protected String getAddText() {
		return "添加讨论组";
	}
}

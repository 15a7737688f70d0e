/*
 * Same screen as ContactsGroupAddActivity, but it lists the group's members, whose rows carry
 * their id under userid. It saves through deleteGroupMembers, whose reply the parent already
 * handles as success or failure.
 */
package com.michael.cpcc.activity;

import com.michael.cpcc.R;

import java.util.Map;

import org.androidannotations.annotations.EActivity;

/**
 * Removes members from a group (extras "id", "name", "type"): tap members, save, and the screen
 * closes with RESULT_OK.
 */
@EActivity(R.layout.activity_contacts_group_pick)
public class ContactsGroupDelActivity extends ContactsGroupAddActivity {

	@Override
	protected void loadContacts() {
		model.getGroupMembers(groupid);
	}

	@Override
	protected String getContactsId(Map<String, String> map) {
		return map.get("userid");
	}

	@Override
	protected void save(String ids) {
		model.deleteGroupMembers(groupid, ids);
	}
}

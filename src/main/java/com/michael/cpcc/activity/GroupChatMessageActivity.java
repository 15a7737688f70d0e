/*
 * Reuses ChatMessageActivity with the room name as fuid and "room" as the send target, so messages
 * are stored and shown under the room. The join broadcast goes out from initConversation every
 * time the screen opens, using the id from getUserInfo. Request code 666 links the management
 * screen's result to closing this screen.
 */
package com.michael.cpcc.activity;

import android.content.Intent;

import com.im.service.SnsService;
import com.michael.cpcc.R;

import org.androidannotations.annotations.EActivity;

/**
 * A discussion group's room (extras "id", "name" the room, "userid", "role", "type"); opening it
 * joins the room. The right button manages the group, and when that deleted the group this screen
 * closes with RESULT_OK as well.
 */
@EActivity(R.layout.activity_chat_message)
public class GroupChatMessageActivity extends ChatMessageActivity {

	@Override
	protected void initConversation() {
		fuid = getIntent().getStringExtra("name");
		target = "room";
		setActionBarTitle(fuid);
		setBtnInvisible(true);

		Intent intent = new Intent(SnsService.ACTION_DD_GROUP);
		intent.putExtra("group_roomname", fuid);
		intent.putExtra("group_myusername", getUserInfo().getId());
		intent.putExtra("group_roomdes", fuid);
		sendBroadcast(intent);
	}

	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, ContactsGroupMgrActivity_.class);
		// Passes on its own extras, so the management screen gets the same id, name and other
		// values.
		intent.putExtras(getIntent());
		startActivityForResult(intent, 666);
		setTransition(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result goes to the parent's handling.
		if (requestCode == 666 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Checks contact cards, contact search and group management as a seed user against the StubServer.
 * card and group open a screen and wait for its server data. next reads the data URI of the intent
 * a screen just started, which is how the card's text and call actions are checked. Visiting cards
 * also stores contacts in the local FinalDb, which the search test relies on.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.im.FinalFactory;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;
import com.michael.cpcc.protocol.ContactsInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;

/** The contact card, contact search and group management. */
public class ContactsTest extends ServerTest {

	private ContactsInfoActivity_ card(String id) {
		ContactsInfoActivity_ card = start(ContactsInfoActivity_.class,
				new Intent(context(), ContactsInfoActivity_.class).putExtra("id", id));
		// A non-empty name shows that the card's details have loaded.
		waitFor(() -> text(card, R.id.user_name).length() > 0);
		return card;
	}

	private ContactsGroupMgrActivity_ group(String id, String name, String type, String role) {
		Intent intent = new Intent(context(), ContactsGroupMgrActivity_.class).putExtra("id", id).putExtra("name", name)
				.putExtra("type", type).putExtra("userid", "1").putExtra("role", role);
		ContactsGroupMgrActivity_ mgr = start(ContactsGroupMgrActivity_.class, intent);
		// Waits until mAdapter is set, the sign used here that the member list is ready.
		waitFor(() -> mgr.mAdapter != null);
		return mgr;
	}

	private int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private String next(Activity screen) {
		// Consumes the started intent; the screen must have started one.
		return shadowOf(screen).getNextStartedActivity().getDataString();
	}

	@Test
	public void cardShowsEachCategoryAndTextsCallsOrChats() {
		login("zhangming");
		ContactsInfoActivity_ gov = card("1");
		assertEquals("张明 男", text(gov, R.id.user_name));
		assertEquals("经济界", text(gov, R.id.user_org));
		// Card 1 hides the department row, card 2 shows it and hides the phone row, and card 3
		// relabels the phone row and hides the address, so each card checks a different layout.
		assertEquals(View.GONE, shown(gov, R.id.row_dept));
		click(gov, R.id.user_sm);
		assertEquals("smsto:13800000001", next(gov));
		click(gov, R.id.user_video);
		// user_video dials the landline here; card 2 has none and answers with a toast instead.
		assertEquals("tel:0571-87000001", next(gov));

		ContactsInfoActivity_ firm = card("2");
		assertEquals("信息部", text(firm, R.id.user_dept));
		assertEquals(View.GONE, shown(firm, R.id.row_phone));
		click(firm, R.id.user_dial);
		assertEquals("tel:13800000002", next(firm));
		click(firm, R.id.user_video);
		waitForToast("没有固话");

		ContactsInfoActivity_ pub = card("3");
		assertEquals("联系人", text(pub, R.id.user_phone_label));
		assertEquals("陈医生", text(pub, R.id.user_phone));
		assertEquals(View.GONE, shown(pub, R.id.row_address));
		click(pub, R.id.user_sm);
		waitForToast("没有手机号");
		click(pub, R.id.user_msg);
		assertEquals("王芳", text(startNext(pub), R.id.actionbar_title));
		// The card visit left the contact in the current user's local FinalDb, with its sort
		// letter derived from the name.
		assertEquals("W", FinalFactory.createFinalDb(context(), AppContext.getUser()).findById("3", ContactsInfo.class).getSortLetters());
	}

	@Test
	public void searchFindsStoredContactsAndGroupMembers() {
		login("zhangming");
		// Visits cards 6 and 1 first, so both are stored locally for the type 0 search to find.
		card("6");
		card("1");
		ContactsSearchActivity_ search = start(ContactsSearchActivity_.class,
				new Intent(context(), ContactsSearchActivity_.class).putExtra("type", 0));
		// A query containing an apostrophe must still match, and exactly one stored contact does.
		type(search, R.id.searchValue, "O'N");
		assertEquals(1, search.listview.getCount());
		click(search, R.id.searchClear);
		assertEquals("O'Neil", ((ContactsInfo) search.listview.getItemAtPosition(0)).getName());
		// After clearing, all stored contacts are listed; position 1 is contact 1, so its id goes
		// into the started intent.
		search.listview.performItemClick(null, 1, 1);
		assertEquals("1", shadowOf(search).getNextStartedActivity().getStringExtra("id"));

		// Type 1 searches the static member list that a group screen fills, so nulling it leaves
		// nothing to find.
		ContactsGroupMgrActivity.ContactsList = null;
		ContactsSearchActivity_ unloaded = start(ContactsSearchActivity_.class,
				new Intent(context(), ContactsSearchActivity_.class).putExtra("type", 1));
		type(unloaded, R.id.searchValue, "李");
		assertEquals(0, unloaded.listview.getCount());

		ContactsGroupMgrActivity_ mgr = group("3", "学习组", "2", "1");
		click(mgr, R.id.actionbar_btnright);
		// From the group screen, the same search finds members of group 3.
		ContactsSearchActivity_ members = (ContactsSearchActivity_) startNext(mgr);
		type(members, R.id.searchValue, "李");
		assertEquals(1, members.listview.getCount());
		members.listview.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(members).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void namesWithoutALetterSortLastInTheirOrder() {
		// Names starting with a digit have no letter; they sort after lettered names and keep
		// their input order.
		List<ContactsInfo> sorted = ContactsInfo.getList(Arrays.asList(StubServer.row("name", "1号"),
				StubServer.row("name", "2号"), StubServer.row("name", "王芳")));
		assertEquals("王芳", sorted.get(0).getName());
		assertEquals("1号", sorted.get(1).getName());
		assertEquals("2号", sorted.get(2).getName());
	}

	@Test
	public void groupMembersAreAddedRemovedAndTheGroupDeleted() {
		login("zhangming");
		// Role 2 on group 1 is the owner view: it lists two members and hides the message button.
		ContactsGroupMgrActivity_ mgr = group("1", "同事", "1", "2");
		assertEquals(2, rows(mgr.refreshView));
		assertEquals(View.GONE, shown(mgr, R.id.group_msg));

		click(mgr, R.id.group_add);
		Intent request = shadowOf(mgr).peekNextStartedActivityForResult().intent;
		ContactsGroupAddActivity_ add = (ContactsGroupAddActivity_) startNext(mgr);
		// Six candidates are listed; position 3 is the one added, giving three members once the
		// result is returned.
		waitFor(() -> add.listview.getCount() == 6);
		add.listview.performItemClick(null, 3, 3);
		click(add, R.id.actionbar_btnright);
		waitFor(add::isFinishing);
		shadowOf(mgr).receiveResult(request, shadowOf(add).getResultCode(), null);
		waitFor(() -> rows(mgr.refreshView) == 3);

		click(mgr, R.id.group_minus);
		request = shadowOf(mgr).peekNextStartedActivityForResult().intent;
		ContactsGroupDelActivity_ del = (ContactsGroupDelActivity_) startNext(mgr);
		waitFor(() -> del.listview.getCount() == 3);
		// Position 0 is user 2, whom the server afterwards no longer lists in group 1.
		del.listview.performItemClick(null, 0, 0);
		click(del, R.id.actionbar_btnright);
		waitFor(del::isFinishing);
		shadowOf(mgr).receiveResult(request, shadowOf(del).getResultCode(), null);
		waitFor(() -> rows(mgr.refreshView) == 2);
		assertTrue(server.where("groupUsers", "groupid", "1", "userid", "2").isEmpty());

		ContactsGroupMgrActivity_ member = group("3", "学习组", "2", "1");
		// Role 1 on group 3 is a member view: delete and remove are hidden, and messaging is
		// shown.
		assertEquals(View.GONE, shown(member, R.id.group_delete));
		assertEquals(View.GONE, shown(member, R.id.group_minus));
		assertEquals(View.VISIBLE, shown(member, R.id.group_msg));

		ContactsGroupMgrActivity_ owner = group("1", "同事", "1", "2");
		click(owner, R.id.group_delete);
		confirmAlert("确定要删除该个人分组吗？");
		waitFor(owner::isFinishing);
		// Deleting the group finishes the manager with RESULT_OK and removes the group's row from
		// the server.
		assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());
		assertNull(server.first("contactGroups", "id", "1"));
	}
}

/*
 * Tests chat by running one SnsService at a time for whichever seed user is logged in, switching
 * users within a test to play both ends of a conversation. as swaps the stored user and destroys
 * the running service, and connect starts a new one for that user. Screens opened earlier stay
 * alive and receive what the newly connected service delivers. Expectations wait on list counts
 * and server tables, since messages travel through the StubServer.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.im.UserInfoCache;
import com.im.service.SnsService;
import com.im.vo.ChatMessage;
import com.im.vo.SessionList;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Chat between two users and in a group's room, and the message centre. */
public class ChatTest extends ServerTest {

	/**
	 * Controller of the running chat service; null when none runs.
	 */
	private ServiceController<SnsService> sns;

	/** logs the user in as the login screen does, for the app and the chat engine */
	private void as(String loginname) {
		if (sns != null) {
			// Destroyed before switching users, so the next connect starts a service for the new
			// user only.
			sns.destroy();
			sns = null;
		}
		// Besides storing the login, the user is cached for the chat engine.
		new UserInfoCache(context()).cacheUserInfo(login(loginname));
	}

	private void connect() {
		// Only onCreate runs; no start command is delivered.
		sns = Robolectric.buildService(SnsService.class).create();
	}

	private void send(ChatMessageActivity chat, String text, int rows) {
		type(chat, R.id.contentValue, text);
		click(chat, R.id.sendBtn);
		// rows is the total the chat list must reach after the send, not the number added.
		waitFor(() -> chat.listview.getCount() == rows);
	}

	private String shown(ListView list, int position, int id) {
		// position is raw, with the header included, so a pull list's first row is at 1.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private GroupChatMessageActivity_ room(String role) {
		// Every room screen opens group 2; the test gives role 2 to the screen that later deletes
		// the room.
		return start(GroupChatMessageActivity_.class, new Intent(context(), GroupChatMessageActivity_.class)
				.putExtra("id", "2").putExtra("name", "调研组").putExtra("userid", "1").putExtra("role", role).putExtra("type", "2"));
	}

	private void joined(String userid) {
		// Waits until the server records the user in the room, so sending does not begin before
		// both sides have joined.
		waitFor(() -> !server.where("chatRooms", "room", "调研组", "userid", userid).isEmpty());
	}

	@Test
	public void twoUsersChatThroughTheService() {
		as("zhangming");
		connect();
		ContactsInfoActivity_ card = start(ContactsInfoActivity_.class,
				new Intent(context(), ContactsInfoActivity_.class).putExtra("id", "2"));
		waitFor(() -> text(card, R.id.user_name).equals("李华"));
		click(card, R.id.user_msg);
		ChatMessageActivity_ chat = (ChatMessageActivity_) startNext(card);
		send(chat, "你好", 1);

		as("lihua");
		MessageActivity_ msgs = start(MessageActivity_.class);
		waitFor(() -> msgs.hasInited(msgs.chatListView));
		// Before this user's service connects, the list loads with no rows; the message appears
		// only once connect runs.
		assertEquals(0, rows(msgs.chatListView));
		connect();
		waitFor(() -> rows(msgs.chatListView) == 1);
		ListView lv = msgs.chatListView.getRefreshableView();
		assertEquals("张明", shown(lv, 1, R.id.chat_name));
		assertEquals("你好", shown(lv, 1, R.id.chat_content));
		// Position 1 is the first row after the header, and its badge shows one unread message.
		assertEquals("1", shown(lv, 1, R.id.chat_count));

		pick(msgs.chatListView, 0);
		ChatMessageActivity_ reply = (ChatMessageActivity_) startNext(msgs);
		assertEquals(1, reply.listview.getCount());
		// Opening the chat resets the locally stored unread count for sender 1 to zero.
		assertEquals(0, reply.getFinalDb().findAllByWhere(SessionList.class, "fuid = ?", "1").get(0).getNotReadNum());
		// Idling lets the message list redraw with the cleared count.
		idle();
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.chat_count).getVisibility());
		send(reply, "收到", 2);

		as("zhangming");
		connect();
		// The first user's chat screen, still open, receives the reply once that user's service
		// connects again.
		waitFor(() -> chat.listview.getCount() == 2);
		assertEquals("收到", ((ChatMessage) chat.listview.getItemAtPosition(1)).getContent());
	}

	@Test
	public void groupMembersChatInTheRoomAndTheOwnerDeletesIt() {
		as("lihua");
		connect();
		GroupChatMessageActivity_ hers = room("1");
		joined("2");
		as("zhangming");
		connect();
		GroupChatMessageActivity_ his = room("2");
		joined("1");
		send(his, "明天开会", 1);

		as("lihua");
		connect();
		waitFor(() -> hers.listview.getCount() == 1);
		assertEquals("张明", ((ChatMessage) hers.listview.getItemAtPosition(0)).getFromname());
		send(hers, "好的", 2);
		as("zhangming");
		connect();
		waitFor(() -> his.listview.getCount() == 2);

		click(his, R.id.actionbar_btnright);
		// Peeked rather than taken, so startNext can still take the intent and the request stays
		// recorded for receiveResult.
		Intent request = shadowOf(his).peekNextStartedActivityForResult().intent;
		ContactsGroupMgrActivity_ mgr = (ContactsGroupMgrActivity_) startNext(his);
		click(mgr, R.id.group_delete);
		confirmAlert("确定要删除该讨论组吗？");
		waitFor(mgr::isFinishing);
		// Delivering the manager's result makes the room screen finish as well, with RESULT_OK.
		shadowOf(his).receiveResult(request, shadowOf(mgr).getResultCode(), null);
		assertTrue(his.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(his).getResultCode());
		assertNull(server.first("contactGroups", "id", "2"));
	}

	@Test
	public void messageCentreCountsReadsAndDeletesMessages() {
		login("zhangming");
		MessageActivity_ msgs = start(MessageActivity_.class);
		// Waits on the tab 2 badge, which becomes visible once the counts have loaded.
		waitFor(() -> msgs.tab2Count.getVisibility() == View.VISIBLE);
		assertEquals("1", msgs.tab3Count.getText().toString());
		((CompoundButton) msgs.findViewById(R.id.tabmsg2)).setChecked(true);
		waitFor(() -> rows(msgs.reminderListView) == 1);
		pick(msgs.reminderListView, 0);
		assertScreen(MessageDetailActivity_.class, shadowOf(msgs).getNextStartedActivity());
		// The badge hides at once on opening, while the server marks the row zt yd asynchronously.
		assertEquals(View.INVISIBLE, msgs.tab2Count.getVisibility());
		waitFor(() -> "yd".equals(server.first("messages", "id", "3").get("zt")));

		((CompoundButton) msgs.findViewById(R.id.tabmsg3)).setChecked(true);
		waitFor(() -> rows(msgs.systemListView) == 1);
		ListView lv = msgs.systemListView.getRefreshableView();
		// Calls the long-click listener directly at position 1, the first row after the header.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		confirmAlert("确定要删除吗?");
		waitFor(() -> rows(msgs.systemListView) == 0);
		assertNull(server.first("messages", "id", "4"));
	}
}

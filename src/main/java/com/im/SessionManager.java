/*
 * Every write goes through the FinalDb passed in. Every change is announced by a broadcast on
 * ACTION_NOTIFY_CHAT_MESSAGE carrying the updated SessionList under EXTRAS_SESSION. addMessage
 * finds or creates the conversation row by fuid before updating its counters. clearNotRead does
 * the same lookup and writes only when there is a count to clear. Chat screens listen for that
 * broadcast and reload.
 */
package com.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.im.vo.ChatMessage;
import com.im.vo.SessionList;
import com.michael.cpcc.protocol.ContactsInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Records chat messages in the user's local store: each message goes into its conversation
 * (SessionList: unread count, time and text of the last message) and the conversation is
 * broadcast to the screens.
 */
public class SessionManager {

	public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE";
	public static final String ACTION_REFRESH_SESSION = "intent.action.ACTION_REFRESH_SESSION";
	public static final String EXTRAS_SESSION = "extras_session";

	private FinalDb finalDb;
	private Context context;

	/** photo: the user's picture, which this engine does not show */
	public SessionManager(FinalDb finalDb, Bitmap photo, Context context) {
		this.finalDb = finalDb;
		this.context = context;
	}

	/** stores msg, counts it unread when it came from someone else, and broadcasts its conversation */
	public void addMessage(ChatMessage msg, boolean unread) {
		finalDb.save(msg);
		// One SessionList per fuid is expected. A new row is saved first so it is already stored
		// when the update at the end runs.
		SessionList session = getSession(msg.getFuid());
		if (session == null) {
			session = new SessionList();
			session.setFuid(msg.getFuid());
			finalDb.save(session);
		}
		// a sender the store does not know yet is kept, so the conversation can name them
		if (unread && msg.getFuid().equals(msg.getFromid()) && finalDb.findById(msg.getFromid(), ContactsInfo.class) == null) {
			ContactsInfo contacts = new ContactsInfo();
			contacts.setId(msg.getFromid());
			contacts.setName(msg.getFromname());
			finalDb.save(contacts);
		}
		// Example: a row with 2 unread goes to 3 for a message from someone else and stays at 2
		// for one the user sent.
		session.setNotReadNum(session.getNotReadNum() + (unread ? 1 : 0));
		// Whichever message is recorded last sets the preview time and text, whatever its
		// createTime is.
		session.setCreateTime(msg.getCreateTime());
		session.setContent(msg.getContent());
		finalDb.update(session);

		Intent intent = new Intent(ACTION_NOTIFY_CHAT_MESSAGE);
		intent.putExtra(EXTRAS_SESSION, session);
		context.sendBroadcast(intent);
	}

	/** the conversation has been read: its unread count goes to 0, and the conversation is broadcast */
	public void clearNotRead(String fuid) {
		SessionList session = getSession(fuid);
		// Skipping when the count is already 0 avoids a write and two broadcasts. It also ends a
		// loop: ChatMessageActivity calls this on every reload, and the broadcast sent here
		// triggers that reload again.
		if (session != null && session.getNotReadNum() != 0) {
			session.setNotReadNum(0);
			finalDb.update(session);
			context.sendBroadcast(new Intent(ACTION_REFRESH_SESSION));
			context.sendBroadcast(new Intent(ACTION_NOTIFY_CHAT_MESSAGE).putExtra(EXTRAS_SESSION, session));
		}
	}

	private SessionList getSession(String fuid) {
		// Returns null when no row matches; if several match, the first one returned wins.
		List<SessionList> list = finalDb.findAllByWhere(SessionList.class, "fuid = ?", fuid);
		return list.isEmpty() ? null : list.get(0);
	}
}

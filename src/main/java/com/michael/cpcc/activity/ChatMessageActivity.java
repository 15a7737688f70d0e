/*
 * onAfterViews opens the store, lets initConversation set fuid and target, attaches the adapter,
 * registers for ACTION_NOTIFY_CHAT_MESSAGE and loads the list; subclasses override only
 * initConversation. Sending only broadcasts ACTION_SEND. The message appears once SnsService
 * records the server's reply and SessionManager's broadcast triggers a reload. showMessages
 * rereads the whole conversation each time and clears its unread count.
 */
package com.michael.cpcc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.im.SessionManager;
import com.im.service.SnsService;
import com.im.vo.ChatMessage;
import com.im.vo.SessionList;
import com.michael.cpcc.R;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.framework.AQuery;
import com.michael.util.StringUtils;
import com.michael.widget.GenericAdapter;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The conversation with one person (extra "data", a ContactsInfo) from the local store, newest at
 * the bottom. SnsService sends what is typed and records what comes, and each recorded message of
 * this conversation reloads the list. The conversation counts as read while it is shown.
 */
@EActivity(R.layout.activity_chat_message)
public class ChatMessageActivity extends _Activity {

	@ViewById
	ListView listview;
	@ViewById
	EditText contentValue;

	/** the conversation: the person's id, or the group's room */
	protected String fuid;
	/** the send broadcast's extra that names fuid: "toid" for a person, "room" for a room */
	protected String target = "toid";

	private FinalDb finalDb;
	private SessionManager sessionManager;
	private MessageAdapter adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SessionList session = (SessionList) intent.getSerializableExtra(SessionManager.EXTRAS_SESSION);
			// Broadcasts for other conversations, or without a session extra, are ignored.
			if (session != null && fuid.equals(session.getFuid())) {
				showMessages();
			}
		}
	};

	@AfterViews
	void onAfterViews() {
		finalDb = getFinalDb();
		sessionManager = new SessionManager(finalDb, null, this);
		initConversation();
		// The adapter starts empty; showMessages fills it.
		adapter = new MessageAdapter(this, null);
		listview.setAdapter(adapter);
		// Registered before the first load, so a message recorded from then on triggers a reload.
		registerReceiver(receiver, new IntentFilter(SessionManager.ACTION_NOTIFY_CHAT_MESSAGE));
		showMessages();
	}

	/** sets fuid and the title */
	protected void initConversation() {
		ContactsInfo contacts = (ContactsInfo) getIntent().getSerializableExtra("data");
		fuid = contacts.getId();
		setActionBarTitle(contacts.getName());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showMessages() {
		// Ordered by id, the server's message id, ascending, so the newest message is last.
		List<ChatMessage> list = finalDb.findAllByWhereAsc(ChatMessage.class, "fuid = ?", "id", fuid);
		adapter.setData(list);
		listview.setSelection(list.size() - 1);
		// Marking read on every reload means messages that arrive while the screen is open never
		// stay unread. clearNotRead's zero check stops the broadcast loop this would otherwise
		// start.
		sessionManager.clearNotRead(fuid);
	}

	@Click
	void sendBtn() {
		String content = contentValue.getText().toString();
		// Whitespace-only input is refused, but any other text is sent untrimmed.
		if (StringUtils.isEmpty(content.trim())) {
			showToast("请输入消息内容");
			return;
		}
		Intent intent = new Intent(SnsService.ACTION_SEND);
		// target is "toid" or "room", so SnsService sends either to the person or to the room
		// named by fuid.
		intent.putExtra(target, fuid);
		intent.putExtra("content", content);
		sendBroadcast(intent);
		contentValue.setText("");
	}

	public class MessageAdapter extends GenericAdapter<ChatMessage> {

		public MessageAdapter(Context context, List<ChatMessage> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createListItemView(R.layout.item_chat_message, parent);
			}
			ChatMessage msg = getItem(position);
			AQuery aq = new AQuery(convertView);
			// The header shows the sender's name and the time text exactly as received.
			aq.find(R.id.chat_name).text(msg.getFromname() + "  " + msg.getCreateTime());
			aq.find(R.id.chat_content).text(msg.getContent());
			return convertView;
		}
	}
}

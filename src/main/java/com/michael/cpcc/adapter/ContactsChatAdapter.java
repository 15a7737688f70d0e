/*
 * Shows chat sessions, each row built from a SessionVo's contact name and its SessionList content,
 * time and unread count. getSessionVos and removeSessionListAll work on the list held by
 * GenericAdapter, and addSessionList appends through addList.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.im.vo.SessionList;
import com.im.vo.SessionVo;
import com.michael.cpcc.R;
import com.michael.framework.AQuery;
import com.michael.widget.GenericAdapter;

import java.util.List;

/**
 * The conversation rows: the person, the last message, its time and the unread count.
 */
public class ContactsChatAdapter extends GenericAdapter<SessionVo> {

	public ContactsChatAdapter(Context context, List<SessionVo> list) {
		super(context, list);
	}

	/** the shown conversations themselves, not a copy */
	public List<SessionVo> getSessionVos() {
		return getList();
	}

	public void addSessionList(List<SessionVo> list) {
		addList(list);
	}

	public void removeSessionListAll() {
		// Empties the adapter's list in place, so a list obtained earlier from getSessionVos is
		// empty too.
		getList().clear();
		// Tells the list view to drop its rows now that the data is gone.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_contacts_chat, parent);
		}
		SessionVo vo = getItem(position);
		SessionList session = vo.getSessionList();
		AQuery aq = new AQuery(convertView);
		aq.find(R.id.chat_name).text(vo.getCustomerVo().getName());
		aq.find(R.id.chat_content).text(session.getContent());
		aq.find(R.id.chat_time).text(session.getCreateTime());
		aq.find(R.id.chat_count).text(String.valueOf(session.getNotReadNum()));
		// The count text is set first; zero unread hides the badge with invisible, which keeps its
		// space in the row.
		if (session.getNotReadNum() == 0) {
			aq.find(R.id.chat_count).invisible();
		} else {
			aq.find(R.id.chat_count).visible();
		}
		return convertView;
	}
}

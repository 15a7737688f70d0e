/*
 * Shows three message pages in a ViewAnimator that the tabs switch between. The first is a
 * chat-session list built from the local database. The other two are reminder and system message
 * lists fetched page by page through NewsModel. Every server reply arrives in OnMessageResponse
 * and is routed by URL: it fills the paged lists, applies deletions and sets the unread badges on
 * the second and third tabs. A broadcast receiver registered in onAfterViews and removed in
 * onDestroy merges incoming chat sessions into the chat adapter. The click and long-click handlers
 * store the chosen row in current and that list's adapter in mAdapter, and the delete reply later
 * acts on both.
 */
package com.michael.cpcc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.SessionComparator;
import com.im.vo.SessionList;
import com.im.vo.SessionVo;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.ContactsChatAdapter;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.cpcc.util.ViewHelper;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.widget.GenericAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_message)
public class MessageActivity extends _PullRefreshActivity implements BusinessResponse,
		AdapterView.OnItemLongClickListener {

	@ViewById
	PullToRefreshListView reminderListView, systemListView, chatListView;

	@ViewById
	TextView tab1Count, tab2Count, tab3Count;

	@ViewById
	ViewAnimator animatorView;

	/**
	 * Every request this model sends is answered through OnMessageResponse on this activity.
	 */
	NewsModel model;

	private MyBroadcastReceiver receiver;

	private ContactsChatAdapter ChatAdapter;

	/**
	 * Created together with the activity, so it posts to the looper of that thread; the receiver
	 * uses it to refresh the chat list.
	 */
	private Handler handler = new Handler();

	private SessionComparator mSessionComparator = new SessionComparator();

	@Override
	public void onDestroy() {
		// Removes the receiver registered in onAfterViews before the activity is torn down.
		unregisterReceiver();
		super.onDestroy();
	}

	@AfterViews
	void onAfterViews() {

		setMode2Listener(chatListView);
		setModeListener(reminderListView);
		setModeListener(systemListView);

		// The badges stay hidden until the unread-count reply sets them through refreshCount.
		tab1Count.setVisibility(View.INVISIBLE);
		tab2Count.setVisibility(View.INVISIBLE);
		tab3Count.setVisibility(View.INVISIBLE);

		// The title string passed here also decides which badge the listener decrements when a row
		// is read.
		reminderListView.setOnItemClickListener(new MessageClickListener("提醒消息"));
		systemListView.setOnItemClickListener(new MessageClickListener("系统消息"));

		model = new NewsModel(this);
		model.addResponseListener(this);

		ChatAdapter = new ContactsChatAdapter(this, null);
		chatListView.setAdapter(ChatAdapter);
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is skipped, and later positions run one ahead of adapter indices, so
				// position 1 opens adapter item 0; the upper bound drops positions past the data.
				if (position == 0) {
					return;
				}
				if (position <= ChatAdapter.getCount()) {
					try {
						Intent intent = new Intent(MessageActivity.this,
								ChatMessageActivity_.class);
						intent.putExtra("data",
								ChatAdapter.getItem(position - 1).getCustomerVo());
						startRightIn(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		// Built before registerReceiver runs, because that method passes this field on.
		receiver = new MyBroadcastReceiver();

		registerReceiver();

		// Requests the counts for the reminder and system badges; the reply is handled in
		// OnMessageResponse.
		model.getUnreadCount();

		// Checking the first tab fires tabGroupChanged, which shows and loads the page selected by
		// that tab's tag.
		aq.find(R.id.tabmsg1).checked(true);
	}

	@CheckedChange(value = { R.id.tabmsg1, R.id.tabmsg2, R.id.tabmsg3 })
	void tabGroupChanged(CompoundButton v, boolean isCheck) {
		if (isCheck) {
			// The tab's tag is parsed as the ViewAnimator child index, so the tag values must
			// match the child order.
			int resid = StringUtils.toInt(v.getTag());
			View view = animatorView.getChildAt(resid);
			animatorView.setDisplayedChild(resid);
			// A page loads only the first time it is shown, because each load path marks its list
			// with setInited afterwards.
			if (!hasInited(view)) {
				_loadData();
			}
		}
	}

	protected void _loadData() {
		// Dispatches on the visible page. Index 0 rebuilds the chat sessions from the database, 1
		// requests reminders, and any other index requests system messages, each at that list's
		// current page index.
		int pos = animatorView.getDisplayedChild();

		switch (pos) {
		case 0:
			initAdaperView();
			break;
		case 1:
			model.getReminderList(getPageIndex(reminderListView));
			break;
		default:
			model.getMessageList(getPageIndex(systemListView));
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> map = getMap(jo);
		List<Map<String, String>> result;
		// A delete reply uses current and mAdapter as set by the last click or long-click; on
		// success the row goes through ViewHelper.checkMessageStatus and is then dropped from the
		// list.
		if (API.NEWS_MESSAGE_DELETE.equalsIgnoreCase(url)) {
			if (!XmlParseUtils.isSuccess(map)) {
				showAlert("删除失败！");
			} else {
				ViewHelper.checkMessageStatus(this, current);
				mAdapter.remove(current);
				mAdapter.notifyDataSetChanged();
			}
		} else if (API.NEWS_REMINDER.equalsIgnoreCase(url)) {
			// Marking the list as inited stops later tab switches from reloading it.
			setData(map, reminderListView);
			setInited(reminderListView, true);
		} else if (API.NEWS_MESSAGE.equalsIgnoreCase(url)) {
			setData(map, systemListView);
			setInited(systemListView, true);
		} else if (API.NEWS_UNREADCOUNT.equalsIgnoreCase(url)) {
			result = XmlParseUtils.getBody(map);
			// The first body row holds the reminder count and the second the system count; with
			// fewer than two rows the badges stay as they were.
			if (result.size() >= 2) {
				tab2Count.setText(result.get(0).get("wdcount"));
				tab3Count.setText(result.get(1).get("wdcount"));

				// A cursor of 0 leaves the number unchanged and only reapplies visibility, so a
				// zero count hides its badge.
				refreshCount(tab2Count, 0);
				refreshCount(tab3Count, 0);
			}
		}
	}

	/**
	 * Subtracts cursor from the number the badge shows and hides the badge at zero. For example,
	 * text 3 with cursor 1 becomes 2 and stays visible, while text 1 becomes 0 and is hidden.
	 */
	private void refreshCount(final TextView view, final int cursor) {
		int value = StringUtils.toInt(view.getText()) - cursor;
		view.setText(value + "");
		if (value == 0) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void setData(final Map<String, Object> result,
			final PullToRefreshBase<ListView> refreshView) {
		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		ListView actualListView = refreshView.getRefreshableView();
		registerForContextMenu(actualListView);

		// Page 1 attaches a fresh adapter and later pages append to the one already attached; the
		// index then advances, for example from 1 to 2, so the next request fetches the following
		// page.
		int pageIndex = getPageIndex(refreshView);
		if (pageIndex == 1) {
			MessageAdapter adapter = new MessageAdapter(this, items);
			actualListView.setAdapter(adapter);
		} else {
			MessageAdapter adapter = (MessageAdapter) getAdapter(refreshView);
			adapter.addList(items);
		}

		showTip(pageIndex, items);
		setPageIndex(refreshView, ++pageIndex);
		refreshView.onRefreshComplete();
		// The long-click listener is attached only after a page has arrived, so deletion is
		// offered only on loaded lists.
		actualListView.setOnItemLongClickListener(this);
	}

	/**
	 * Renders reminder and system rows from maps keyed bt, fssj, nr and zt; a zt of wd, ignoring
	 * case, draws the title black, and any other value draws it gray.
	 */
	public class MessageAdapter extends GenericAdapter<Map<String, String>> {

		public MessageAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is supplied; reused views have
				// every field rewritten.
				convertView = createListItemView(R.layout.item_notice, parent);
			}

			Map<String, String> data = getItem(position);
			AQuery aq = new AQuery(convertView);

			aq.find(R.id.notice_title).text(clearHtml(data.get("bt")));
			String time = data.get("fssj");
			aq.find(R.id.notice_content).text(clearHtml(data.get("nr")));
			if (data.get("zt").equalsIgnoreCase("wd")) {
				aq.find(R.id.notice_title).textColorId(R.color.black);
			} else {
				aq.find(R.id.notice_title).textColorId(R.color.gray);
			}
			// Shows characters 5 to 9 of fssj, so fssj must hold at least 10 characters; for a
			// value shaped like yyyy-MM-dd this is the MM-dd part.
			aq.find(R.id.notice_date).text(time.subSequence(5, 10));
			return convertView;
		}
	}

	/**
	 * Both are shared with the delete reply in OnMessageResponse, which removes current from
	 * mAdapter.
	 */
	MessageAdapter mAdapter;
	public Map<String, String> current;

	/**
	 * Opens MessageDetailActivity for a reminder or system row, always with category 2.
	 */
	private class MessageClickListener implements AdapterView.OnItemClickListener {

		private String title;

		public MessageClickListener(String title) {
			super();
			this.title = title;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			Intent intent = new Intent(MessageActivity.this,
					MessageDetailActivity_.class);

			if (position == 0) {
				return;
			}
			mAdapter = (MessageAdapter) getAdapter(parent);
			if (position <= mAdapter.getCount()) {
				current = mAdapter.getItem(position - 1);
				intent.putExtra("title", title);
				intent.putExtra("category", 2);
				intent.putExtra("id", current.get("id"));
				// When the status check returns true, the server is told the message is read and
				// this list's badge, chosen by title, drops by one.
				if (ViewHelper.checkMessageStatus(MessageActivity.this, current)) {
					model.setMessageRead(current.get("id"));
					if ("提醒消息".equalsIgnoreCase(title)) {
						refreshCount(tab2Count, 1);
					} else {
						refreshCount(tab3Count, 1);
					}
					mAdapter.notifyDataSetChanged();
				}
				startRightIn(intent);
			}
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, final long id) {
		// The deletion runs only if the user confirms, and returning true consumes the long press
		// so the item click does not fire as well.
		showConfirm("确定要删除吗?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (position == 0) {
					return;
				}
				mAdapter = (MessageAdapter) getAdapter(parent);
				if (position <= mAdapter.getCount()) {
					current = mAdapter.getItem(position - 1);
					// Only the request is sent here; the row is removed when the delete reply
					// reports success.
					model.deleteMessage(current.get("id"));
				}
			}
		});
		return true;
	}

	/**
	 * Merges a chat session delivered by broadcast into the chat adapter's session list, then
	 * re-sorts the list and refreshes it through the handler.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Session:", intent.getAction());
			if ("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE".equals(intent.getAction())) {
				SessionList session = (SessionList) intent
						.getSerializableExtra("extras_session");

				if (session == null)
					return;
				SessionVo tempSessionVo = new SessionVo();
				tempSessionVo.setSessionList(session);
				final List<SessionVo> sessionVos = ChatAdapter.getSessionVos();
				// indexOf matches through SessionVo's equals, so a known session is replaced at
				// the same position and keeps the contact already attached to it.
				int index = sessionVos.indexOf(tempSessionVo);
				if (index != -1) {
					SessionVo mySessionVo = sessionVos.get(index);
					tempSessionVo.setCustomerVo(mySessionVo.getCustomerVo());
					sessionVos.remove(mySessionVo);
					sessionVos.add(index, tempSessionVo);
				} else {
					// A new session is shown only if its contact exists in the local database; it
					// is inserted at the top before the sort.
					ContactsInfo customerVo = getFinalDb().findById(
							session.getFuid(), ContactsInfo.class);
					if (customerVo != null) {
						tempSessionVo.setCustomerVo(customerVo);
						sessionVos.add(0, tempSessionVo);
					}
				}

				// Uses the same comparator as initAdaperView, so live updates follow the same
				// order as the initial load.
				Collections.sort(sessionVos, mSessionComparator);
				handler.post(new Runnable() {
					public void run() {
						ChatAdapter.notifyDataSetInvalidated();
					}
				});
			}
		}
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		intentFilter.addAction("selectfriendback");

		registerReceiver(receiver, intentFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * Rebuilds the chat list from local storage: sessions are read in the background by descending
	 * createTime, each is paired with its contact, and the result replaces the adapter's contents
	 * in onPostExecute.
	 */
	private void initAdaperView() {

		// Empties the list while the load runs. onPostExecute clears it again, so any sessions the
		// receiver added during the load are replaced by the loaded set.
		ChatAdapter.removeSessionListAll();

		AsyncTask<Void, Void, List<SessionVo>> asyncGetSessions = new AsyncTask<Void, Void, List<SessionVo>>() {
			@Override
			protected void onPostExecute(List<SessionVo> result) {
				super.onPostExecute(result);
				ChatAdapter.removeSessionListAll();
				ChatAdapter.addSessionList(result);
				setInited(chatListView, true);
				// Advancing the page index and completing the refresh mirror what setData does for
				// the paged lists.
				setPageIndex(chatListView, getPageIndex(chatListView) + 1);
				chatListView.onRefreshComplete();
			}

			protected List<SessionVo> doInBackground(Void... params) {

				List<SessionVo> result = new ArrayList<SessionVo>();

				List<SessionList> sessions = getFinalDb().findAllDESC(SessionList.class,
						"createTime");
				if (sessions != null && !sessions.isEmpty()) {
					for (SessionList session : sessions) {
						// A session whose contact is missing, or whose lookup throws, is left out
						// instead of failing the whole load.
						try {
							ContactsInfo customerVo = getFinalDb().findById(
									session.getFuid(), ContactsInfo.class);
							if (customerVo != null) {
								SessionVo sessionVo = new SessionVo();
								sessionVo.setCustomerVo(customerVo);
								sessionVo.setSessionList(session);
								result.add(sessionVo);
							}
						} catch (Exception e) {
						}
					}
				}

				// The comparator decides the final order; the createTime query only fixes the
				// order of the input.
				Collections.sort(result, mSessionComparator);

				return result;
			}
		};
		asyncGetSessions.execute();
	}
}

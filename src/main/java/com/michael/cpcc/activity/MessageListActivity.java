/*
 * Shows one paged, pull-to-refresh message list whose kind comes from the category extra, opening
 * detail on tap and offering deletion on long press. _loadData requests the current page for the
 * category. OnMessageResponse either applies a delete or, for any other reply, treats the body as
 * the next page. The tap and long-press handlers store the chosen row in current, which the delete
 * reply then removes from mAdapter.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewHelper;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity__pull2refreshlistview)
public class MessageListActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	NewsModel model;

	@AfterViews
	void onAfterViews() {
		// Mode BOTH allows pulling from either end, and this activity serves as both the refresh
		// listener and the last-item listener.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnLastItemVisibleListener(this);
		refreshView.setOnItemClickListener(this);
		setBtnInvisible(false);

		model = new NewsModel(this);
		model.addResponseListener(this);
		Bundle ib = getIntent().getExtras();
		title = ib.getString("title");
		category = ib.getInt("category");
		setActionBarTitle(title);
		_loadData();
	}

	protected void _loadData() {

		// Category 2 loads reminders, 3 loads system messages and 9 uses getMessagesForLvZhi; any
		// other category sends no request and the list stays empty.
		if (category == 2) {
			model.getReminderList(getPageIndex(refreshView));
		} else if (category == 3) {
			model.getMessageList(getPageIndex(refreshView));
		} else if (category == 9) {
			model.getMessagesForLvZhi(getPageIndex(refreshView));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(MessageListActivity.this,
				MessageDetailActivity_.class);

		// Position 0 is skipped, and positions run one ahead of adapter indices, so position 1
		// maps to adapter item 0.
		if (position == 0) {
			return;
		}
		if (position <= mAdapter.getCount()) {
			current = mAdapter.getItem(position - 1);
			intent.putExtra("title", title);
			// Passes this list's own category on, and the detail screen picks its date and content
			// fields by it.
			intent.putExtra("category", category);
			intent.putExtra("id", current.get("id"));
			// No read request goes to the server here; only the local row is redrawn when the
			// status check reports a change.
			if (ViewHelper.checkMessageStatus(this, current)) {
				mAdapter.notifyDataSetChanged();
			}
			startRightIn(intent);
		}
	}

	private int category;

	private String title;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> map = getMap(jo);
		List<Map<String, String>> result;

		// Every reply other than a delete is handled as a list page, because this screen requests
		// only one kind of list.
		if (API.NEWS_MESSAGE_DELETE.equalsIgnoreCase(url)) {
			if (!XmlParseUtils.isSuccess(map)) {
				showAlert("删除失败！");
			} else {
				ViewHelper.checkMessageStatus(this, current);
				mAdapter.remove(current);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			result = XmlParseUtils.getBody(map);

			ListView actualListView = refreshView.getRefreshableView();
			registerForContextMenu(actualListView);

			int pageIndex = getPageIndex(refreshView);
			// Page 1 creates and attaches a new adapter and keeps it in mAdapter, and later pages
			// append to the attached one; the index then advances by one, for example from 1 to 2
			// after the first page.
			if (pageIndex == 1) {
				mAdapter = new MessageAdapter(this, result);

				actualListView.setAdapter(mAdapter);
			} else {
				mAdapter = (MessageAdapter) getAdapter(refreshView);
				mAdapter.addList(result);
			}

			showTip(pageIndex, result);
			setPageIndex(refreshView, ++pageIndex);
			refreshView.onRefreshComplete();
			// The long-click listener is attached once a page has arrived, so deletion is offered
			// only for loaded rows.
			actualListView.setOnItemLongClickListener(this);
		}
	}

	MessageAdapter mAdapter;
	public Map<String, String> current;

	public class MessageAdapter extends GenericAdapter<Map<String, String>> {

		public MessageAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createListItemView(R.layout.item_notice, parent);
			}

			Map<String, String> data = getItem(position);
			AQuery aq = new AQuery(convertView);

			aq.find(R.id.notice_title).text(clearHtml(data.get("bt")));
			String time = data.get("fssj");
			aq.find(R.id.notice_content).text(clearHtml(data.get("nr")));
			// A zt of wd, ignoring case, draws the title black, and any other value draws it gray;
			// characters 5 to 9 of fssj form the date, so fssj needs at least 10 characters.
			if (data.get("zt").equalsIgnoreCase("wd")) {
				aq.find(R.id.notice_title).textColorId(R.color.black);
			} else {
				aq.find(R.id.notice_title).textColorId(R.color.gray);
			}
			aq.find(R.id.notice_date).text(time.subSequence(5, 10));
			return convertView;
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, final long id) {
		// Confirmation gates the deletion, and returning true consumes the long press; the row
		// leaves the list only when the delete reply reports success.
		showConfirm("确定要删除吗?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (position == 0) {
					return;
				}
				if (position <= mAdapter.getCount()) {
					current = mAdapter.getItem(position - 1);
					model.deleteMessage(current.get("id"));
				}
			}
		});
		return true;
	}
}

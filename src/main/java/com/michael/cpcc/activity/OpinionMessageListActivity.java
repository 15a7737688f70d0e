/*
 * Loads the whole message list in one request into a list with pulling turned off, and asks the
 * model for a message's detail when its row is tapped. Both replies arrive in OnMessageResponse,
 * which tells them apart by url. A detail reply shows its first row's bt and nr as plain text in
 * an alert, and any other reply rebuilds the adapter.
 */
package com.michael.cpcc.activity;

import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.SingleDateAdapter;
import com.michael.cpcc.model.OpinionModel;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办批信息: the instructions on 社情民意 reports; a row shows that message in an alert.
 */
@EActivity(R.layout.activity__pull2refreshlistview)
public class OpinionMessageListActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	OpinionModel model;
	SingleDateAdapter mAdapter;

	@AfterViews
	void onAfterViews() {
		// not paged: the whole list comes in one reply
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshView.setOnItemClickListener(this);
		setActionBarTitle("办批信息");

		model = new OpinionModel(this);
		model.addResponseListener(this);
		_loadData();
	}

	@Override
	protected void _loadData() {
		model.getMessageList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		if (position == 0 || position > mAdapter.getCount())
			return;
		// Only sends the request; the message appears when the detail reply reaches
		// OnMessageResponse.
		model.getMessageDetail(mAdapter.getItem(position - 1).get("id"));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		List<Map<String, String>> datas = XmlParseUtils.getBody(getMap(jo));
		if (API.OPINION_MESSAGE_DETAIL.equalsIgnoreCase(url)) {
			if (datas.size() > 0) {
				// clearHtml strips markup so the alert shows plain text; a detail reply with no
				// rows shows nothing.
				showAlert(clearHtml(datas.get(0).get("bt")) + "\n\n" + clearHtml(datas.get(0).get("nr")));
			}
			return;
		}
		// Every list reply replaces the adapter whole; rows show bt with fssj as the date.
		mAdapter = new SingleDateAdapter(this, datas, "bt", "fssj");
		refreshView.getRefreshableView().setAdapter(mAdapter);
		// Passing page 1 makes an empty list show the no-data tip instead of the no-more-data one.
		showTip(1, datas);
	}
}

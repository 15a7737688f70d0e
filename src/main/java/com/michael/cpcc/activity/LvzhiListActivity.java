/*
 * Shows a paged, pull-to-refresh list of proposals. The "type" extra picks whether it is the plain
 * proposal list or the feedback list, and that choice selects both the ProposalModel call and the
 * screen opened on a tap. Search filters are held in fields and replaced by onSearched from the
 * search screen's JSON, which also resets paging to page 1. Each reply either replaces the adapter
 * (page 1) or appends to it (later pages), then advances the page index kept on refreshView.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.LvzhiAdapter;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.ProposalModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lvzhi_listview)
public class LvzhiListActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	LvzhiAdapter mAdapter;

	/**
	 * Compared with AppConfig.TYPE_PROPOSAL_LIST and TYPE_PROPOSAL_FEEDBACK. For any other value,
	 * _loadData sends no request and item taps open nothing.
	 */
	private int type;

	// =1代表提案查询

	ProposalModel model;

	/**
	 * Filters sent with every list request. The strings stay empty and the period keeps its
	 * default until a search replaces them.
	 */
	private int periodSession = AppConfig.DEFAULT_PERIODSESSION;
	private String summary = "";
	private String category = "";
	private String name = "";

	private String title;

	@AfterViews
	void onAfterViews() {

		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnLastItemVisibleListener(this);
		refreshView.setOnItemClickListener(this);

		model = new ProposalModel(this);
		model.addResponseListener(this);

		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		type = bundle.getInt("type");
		setActionBarTitle(title);

		_loadData();

		// Set after the first request is sent, and holds only periodSession. The right button
		// passes it to the search screen as the "json" extra.
		SEARCHED_JSON = getSimpleJson("periodSession", periodSession);
	}

	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, LvzhiSearchActivity_.class);
		intent.putExtra("type", type);
		if (type == AppConfig.TYPE_PROPOSAL_LIST)
			intent.putExtra("title", "提案查询");
		else if (type == AppConfig.TYPE_PROPOSAL_FEEDBACK)
			intent.putExtra("title", "提案反馈查询");

		intent.putExtra("json", SEARCHED_JSON);
		startActivityForResult(intent, 111);
		setTransition(1);
	}

	@Override
	protected void onSearched(JSONObject json) {

		summary = json.optString("summary");
		category = json.optString("category");
		name = json.optString("name");
		// optInt returns 0 when the search JSON has no periodSession, so a missing key replaces
		// the default rather than keeping it.
		periodSession = json.optInt("periodSession");
		// Resetting to page 1 makes setData build a fresh adapter, so the search results replace
		// the old rows instead of being appended to them.
		setPageIndex(refreshView, 1);

		_loadData();
	}

	@Override
	protected void _loadData() {
		if (type == AppConfig.TYPE_PROPOSAL_LIST) {
			model.getList(summary, category, name, periodSession,
					getPageIndex(refreshView));
		} else if (type == AppConfig.TYPE_PROPOSAL_FEEDBACK) {
			model.getFeedbackList(summary, category, name, periodSession,
					getPageIndex(refreshView));
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		setData(result);
	}

	@SuppressWarnings("unchecked")
	private void setData(Map<String, Object> result) {
		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		ListView actualListView = refreshView.getRefreshableView();
		registerForContextMenu(actualListView);
		int pageIndex = getPageIndex(refreshView);
		// Page 1 installs a new adapter and later pages append to the existing one. For example,
		// after page 2 is shown the index becomes 3, so the next pull-up requests page 3.
		if (pageIndex == 1) {
			mAdapter = new LvzhiAdapter(this, items);
			mAdapter.setType(type);
			actualListView.setAdapter(mAdapter);
		} else {
			mAdapter = (LvzhiAdapter) getAdapter(refreshView);
			mAdapter.addList(items);
		}
		showTip(pageIndex, items);
		setPageIndex(refreshView, ++pageIndex);
		refreshView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header, so rows start at 1 and map to adapter index position - 1.
		// The upper bound ignores taps past the last row.
		if (position != 0 && position <= mAdapter.getCount()) {
			Map<String, String> item = mAdapter.getItem(position - 1);
			Intent intent = null;
			if (type == AppConfig.TYPE_PROPOSAL_LIST) {
				// Only an isopen value of "0" (in any case) blocks opening. A missing isopen field
				// lets the detail screen open.
				if ("0".equalsIgnoreCase(item.get("isopen"))) {
					showToast("此提案不公开");
					return;
				}
				intent = new Intent(this, ProposalDetailActivity_.class);
				intent.putExtra("proposalId", item.get("id"));
			} else if (type == AppConfig.TYPE_PROPOSAL_FEEDBACK) {
				intent = new Intent(this, ProposalFeedbackActivity_.class);
				intent.putExtra("proposalId", item.get("id"));
				intent.putExtra("title", item.get("summary"));
			}
			if (intent != null)
				startRightIn(intent);
		}
	}
}

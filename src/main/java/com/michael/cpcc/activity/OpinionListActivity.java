/*
 * Shows a paged pull-to-refresh list of opinion reports for the proposer passed in the intent,
 * filtered by a keyword. The first load starts in onAfterViews. Each reply comes back to
 * OnMessageResponse, which builds the adapter on page 1 and appends to it on later pages. It then
 * advances the page index kept on refreshView, so the next pull or last-row event asks for the
 * following page. A search result replaces the keyword and resets the page to 1 before reloading.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.SingleDateAdapter;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.OpinionModel;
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
 * 社情民意 lists: the member's own reports (extra proposerId = the user's id) or all of them
 * (proposerId ""), paged, searched by title (search type 4); a row opens the report.
 */
@EActivity(R.layout.activity_lvzhi_listview)
public class OpinionListActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	OpinionModel model;
	SingleDateAdapter mAdapter;

	private String proposerId;
	private String keyword = "";

	@AfterViews
	void onAfterViews() {
		setModeListener(refreshView);
		refreshView.setOnItemClickListener(this);
		// proposerId is passed to getList unchanged, including null when the extra is absent.
		proposerId = getIntent().getStringExtra("proposerId");
		setActionBarTitle(getIntent().getStringExtra("title"));

		model = new OpinionModel(this);
		model.addResponseListener(this);
		_loadData();
		// Seeds the saved search values with the current keyword, so the first search screen opens
		// with {"keyword":""}.
		SEARCHED_JSON = getSimpleJson("keyword", keyword);
	}

	@Override
	protected void _loadData() {
		model.getList(proposerId, keyword, getPageIndex(refreshView));
	}

	@Override
	protected void onRightButtonClicked() {
		startSearch(AppConfig.TYPE_OPINION, "社情民意查询");
	}

	@Override
	protected void onSearched(JSONObject json) {
		keyword = json.optString("keyword");
		// Page 1 makes OnMessageResponse replace the adapter, rather than adding the filtered rows
		// below the old ones.
		setPageIndex(refreshView, 1);
		_loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		if (position == 0 || position > mAdapter.getCount())
			return;
		Intent intent = new Intent(this, OpinionDetailActivity_.class);
		// position counts the header row, so tapped row 1 maps to adapter item 0.
		intent.putExtra("id", mAdapter.getItem(position - 1).get("id"));
		startRightIn(intent);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		List<Map<String, String>> items = XmlParseUtils.getBody(getMap(jo));
		ListView actualListView = refreshView.getRefreshableView();
		int pageIndex = getPageIndex(refreshView);
		// Page 1 replaces the adapter, later pages append to it.
		if (pageIndex == 1) {
			mAdapter = new SingleDateAdapter(this, items, "zwbt", "tjsj");
			actualListView.setAdapter(mAdapter);
		} else {
			mAdapter.addList(items);
		}
		showTip(pageIndex, items);
		// The index moves forward after every reply, even an empty one; for example, after page 2
		// arrives, the next pull-up requests page 3.
		setPageIndex(refreshView, pageIndex + 1);
		refreshView.onRefreshComplete();
	}
}

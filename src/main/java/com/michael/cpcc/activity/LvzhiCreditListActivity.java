/*
 * Loads the score list for the current period and times through LvzhiModel: first with the
 * starting values, then with whatever the search screen returns to onSearched. Each reply builds a
 * new adapter of name and score. showTip is always told page 1, since the list is not paged.
 */
package com.michael.cpcc.activity;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.SingleDateAdapter;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.LvzhiModel;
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
 * 履职考核: the member's assessment items and their scores for a session and meeting, chosen on
 * the search screen (type 6) the way LvzhiMyListActivity uses type 5.
 */
@EActivity(R.layout.activity_lvzhi_listview)
public class LvzhiCreditListActivity extends _PullRefreshActivity implements BusinessResponse {

	@ViewById
	PullToRefreshListView refreshView;

	LvzhiModel model;

	private String period = "011";
	private String times = "02";

	@AfterViews
	void onAfterViews() {
		// not paged: each reply replaces the list
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		setActionBarTitle("履职考核");

		model = new LvzhiModel(this);
		model.addResponseListener(this);
		_loadData();
		// Records the starting period and times in SEARCHED_JSON through getJson.
		SEARCHED_JSON = getJson(period, times);
	}

	@Override
	protected void _loadData() {
		model.getCreditList(period, times);
	}

	@Override
	protected void onRightButtonClicked() {
		startSearch(AppConfig.TYPE_CREDIT, "考核查询");
	}

	@Override
	protected void onSearched(JSONObject json) {
		// optString gives "" for a missing key, so a search result without period or times loads
		// with empty values.
		period = json.optString("period");
		times = json.optString("times");
		_loadData();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		List<Map<String, String>> items = XmlParseUtils.getBody(getMap(jo));
		refreshView.getRefreshableView().setAdapter(new SingleDateAdapter(this, items, "name", "score"));
		showTip(1, items);
	}
}

/*
 * Lists resumption records from LvzhiModel.getMyList, filtered by period, times, type and theme.
 * Tapping a record opens one of three detail screens, chosen by that record's meettype. The right
 * button opens a search screen, and btnSubmit opens LvzhiFeedback2Activity with no extras. The
 * filters start at fixed defaults and are replaced in onSearched, and every reply replaces the
 * whole adapter.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.LvzhiModel;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lvzhi_my)
public class LvzhiMyListActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	private MyAdapter mAdapter;

	LvzhiModel model;

	/**
	 * Filter values sent with every getMyList call. period and times start at fixed values, and
	 * type and theme start empty.
	 */
	private String period = "011";
	private String times = "02";
	private String type = "";
	private String theme = "";

	@AfterViews
	void onAfterViews() {

		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshView.setOnItemClickListener(this);

		model = new LvzhiModel(this);
		model.addResponseListener(this);
		setActionBarTitle("我的履职");

		_loadData();

		// Built from the default period and times after the first request is sent. The right
		// button passes it to the search screen as the "json" extra.
		SEARCHED_JSON = getJson(period, times);
	}

	@Override
	protected void _loadData() {
		model.getMyList(period, times, type, theme);
	}

	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, LvzhiSearchActivity_.class);
		intent.putExtra("type", AppConfig.TYPE_RESUMPTION);
		intent.putExtra("title", "履职查询");
		intent.putExtra("json", SEARCHED_JSON);
		startActivityForResult(intent, 111);
		setTransition(1);
	}

	@Click
	void btnSubmit() {
		Intent intent = new Intent(this, LvzhiFeedback2Activity_.class);
		startRightIn(intent);
	}

	@Override
	protected void onSearched(JSONObject json) {
		// optString gives "" for a missing key, so a search result without a field clears that
		// filter instead of keeping its previous value. Unlike the paged lists, no page index is
		// reset here.
		period = json.optString("period");
		times = json.optString("times");
		type = json.optString("type");
		theme = json.optString("theme");
		_loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header, so rows map to adapter index position - 1.
		if (position != 0 && position <= mAdapter.getCount()) {
			Map<String, String> item = mAdapter.getItem(position - 1);
			String meettype = item.get("meettype");
			Intent intent = null;
			// A meettype of "1" opens the sub-item list screen and "2" the grid screen. Anything
			// else, including a missing value, opens the submitted-record screen.
			if ("1".equalsIgnoreCase(meettype)) {
				intent = new Intent(this, LvzhiMyDetailActivity_.class);
				intent.putExtra("resumptionid", item.get("resumptionid"));
			} else if ("2".equalsIgnoreCase(meettype)) {
				intent = new Intent(this, LvzhiMyDetail2Activity_.class);
				intent.putExtra("resumptionid", item.get("resumptionid"));
			} else {

				intent = new Intent(this, LvzhiMyDetail3Activity_.class);
				intent.putExtra("resumptionid", item.get("resumptionid"));
			}
			startRightIn(intent);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		ListView actualListView = refreshView.getRefreshableView();
		mAdapter = new MyAdapter(LvzhiMyListActivity.this, items);
		actualListView.setAdapter(mAdapter);
		// Always page 1, since each reply holds the full list and replaces the old adapter.
		showTip(1, items);
	}

	private class MyAdapter extends GenericAdapter<Map<String, String>> {

		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				v = createListItemView(R.layout.item_lvzhi, parent);
			}
			Map<String, String> data = getItem(position);
			AQuery aq = new AQuery(v);
			aq.find(R.id.item_title).text(data.get("theme"));
			// The codename is wrapped in brackets; a missing value shows as "[null]". The date
			// view in item_lvzhi is hidden for these rows.
			aq.find(R.id.item_desc).text("[" + data.get("codename") + "]");
			aq.find(R.id.item_date).gone();

			return v;
		}

	}
}

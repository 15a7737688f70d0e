/*
 * Shows one resumption record together with its sub-items. _loadData sends two requests for the
 * same id, getDetail and getSub, and OnMessageResponse tells the replies apart by URL. The
 * API.LVZHI_DETAIL reply fills the header texts, and any other reply replaces the list adapter.
 * Tapping a sub-item opens LvzhiMyDetail2Activity with that item's id. Pull-to-refresh is
 * disabled.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.model.LvzhiModel;
import com.michael.cpcc.protocol.API;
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

@EActivity(R.layout.activity_lvzhi_detail1)
public class LvzhiMyDetailActivity extends _PullRefreshActivity implements BusinessResponse, AdapterView.OnItemClickListener {
	
	@ViewById
	PullToRefreshListView refreshView;
	
	@ViewById
	TextView titleView;
	
	private MyAdapter mAdapter;
	
	LvzhiModel model;
	
	private String resumptionId;
	
	@AfterViews
	void onAfterViews() {

		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshView.setOnItemClickListener(this);

		model = new LvzhiModel(this);
		model.addResponseListener(this);
		
		Intent intent = getIntent();
		resumptionId = intent.getStringExtra("resumptionid");
		_loadData();
	}
	
	@Override
	protected void _loadData() {
		model.getDetail(resumptionId);
		// Each reply updates its own views, so neither depends on the other arriving first.
		model.getSub(resumptionId);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mAdapter is set only by the sub-item reply. Position 0 is the header row, so rows map to
		// adapter index position - 1.
		if (position != 0 && position <= mAdapter.getCount()) {
			Map<String, String> item = mAdapter.getItem(position - 1);
			Intent intent = new Intent(this, LvzhiMyDetail2Activity_.class);
			intent.putExtra("resumptionid", item.get("id"));
			startRightIn(intent);
		}
		
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		// Any URL other than LVZHI_DETAIL is treated as the sub-item list reply.
		if(url.equalsIgnoreCase(API.LVZHI_DETAIL)){
			Map<String, String> map = items.get(0);
			titleView.setText(map.get("theme"));
			
			// Takes the first 10 characters of starttime and endtime, so both fields must be
			// present and at least 10 characters long.
			aq.find(R.id.startendtime).text("时间："
					+ map.get("starttime").substring(0, 10) + "至"
					+ map.get("endtime").substring(0, 10));

			aq.find(R.id.periodtimes).text("届次："
					+ map.get("period") + map.get("times"));

			aq.find(R.id.resumptiontype).text("类型："
					+ map.get("resumptiontype"));

			aq.find(R.id.malocale).text("地点："
					+ map.get("malocale"));
		}else{
			ListView actualListView = refreshView.getRefreshableView();
			mAdapter = new MyAdapter(LvzhiMyDetailActivity.this, items);
			actualListView.setAdapter(mAdapter);
			// Always passes page 1, because this list is loaded whole, without paging.
			showTip(1, items);
		}
		
	}

	private class MyAdapter extends GenericAdapter<Map<String, String>> {

		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				// Inflates item_single only when there is no view to reuse. Each row shows only
				// the item's matheme.
				v = createListItemView(R.layout.item_single, parent);
			}
			Map<String, String> data = getItem(position);
			AQuery aq = new AQuery(v);
			aq.find(R.id.item_name).text(data.get("matheme"));
			return v;
		}

	}
}

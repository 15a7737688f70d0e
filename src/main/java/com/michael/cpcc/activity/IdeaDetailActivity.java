/*
 * The topic text and the advice list come from two IdeaModel calls whose replies share
 * OnMessageResponse. An IDEA_DETAIL reply fills the content; any other reply is taken as the
 * advice list. getDetail runs once in onAfterViews, while getApplyList runs on every onResume, so
 * advice just written on the form appears on return. A tapped advice opens IdeaApplyDetailActivity
 * with its id.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.SingleDateAdapter;
import com.michael.cpcc.model.IdeaModel;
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
 * 征询意见: the topic (extras id, title, enddate) and the member's advice on it. The right button
 * opens the advice form; the advice list reloads whenever the screen shows again.
 */
@EActivity(R.layout.activity_idea_detail)
public class IdeaDetailActivity extends _Activity implements BusinessResponse,
		AdapterView.OnItemClickListener {

	@ViewById
	TextView titleView, dateView, contentView;
	@ViewById
	ListView listview;

	IdeaModel model;
	SingleDateAdapter mAdapter;
	private String id;

	@AfterViews
	void onAfterViews() {
		Bundle ib = getIntent().getExtras();
		id = ib.getString("id");
		titleView.setText(ib.getString("title"));
		dateView.setText("截止日期：" + ib.getString("enddate"));
		listview.setOnItemClickListener(this);

		model = new IdeaModel(this);
		model.addResponseListener(this);
		model.getDetail(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onAfterViews has set model, and again each time the screen returns.
		model.getApplyList(id);
	}

	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, ServiceSubmitActivity_.class);
		intent.putExtra("title", "提意见");
		intent.putExtra("adviceId", id);
		startRightIn(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, IdeaApplyDetailActivity_.class);
		// This list has no header, so position maps straight to the adapter row.
		intent.putExtra("id", mAdapter.getItem(position).get("id"));
		startRightIn(intent);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		List<Map<String, String>> items = XmlParseUtils.getBody(getMap(jo));
		if (API.IDEA_DETAIL.equalsIgnoreCase(url)) {
			// An empty reply leaves the content blank.
			if (items.size() > 0) {
				contentView.setText(format2Html(items.get(0).get("content")));
			}
		} else {
			// Each list reply replaces the adapter rather than appending to it.
			mAdapter = new SingleDateAdapter(this, items, "title", "applydate");
			listview.setAdapter(mAdapter);
		}
	}
}

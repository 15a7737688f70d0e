/*
 * Paging state lives on refreshView through getPageIndex and setPageIndex. _loadData asks
 * NewsModel for the current page, and each list reply moves the index on by one. Clue details come
 * back through the same reply handler, told apart by URL, and are shown as plain text with the
 * HTML removed.
 */
package com.michael.cpcc.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.SingleDateAdapter;
import com.michael.cpcc.model.NewsModel;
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
 * 履职线索: the paged clue list; a row shows that clue in an alert.
 */
@EActivity(R.layout.activity__pull2refreshlistview)
public class LvzhiClueListActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	NewsModel model;
	SingleDateAdapter mAdapter;

	@AfterViews
	void onAfterViews() {
		setModeListener(refreshView);
		refreshView.setOnItemClickListener(this);
		setActionBarTitle("履职线索");

		model = new NewsModel(this);
		model.addResponseListener(this);
		_loadData();
	}

	@Override
	protected void _loadData() {
		model.getClueList(getPageIndex(refreshView));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		if (position == 0 || position > mAdapter.getCount())
			return;
		// With 10 clues loaded, positions 1 to 10 map to items 0 to 9; higher positions are past
		// the data.
		model.getClueDetail(mAdapter.getItem(position - 1).get("id"));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		List<Map<String, String>> datas = XmlParseUtils.getBody(getMap(jo));
		if (API.LVZHI_CLUE_DETAIL.equalsIgnoreCase(url)) {
			if (datas.size() > 0) {
				Map<String, String> clue = datas.get(0);
				showAlert(clearHtml(clue.get("title")) + "\n\n" + clearHtml(clue.get("content")));
			}
			// Returning here keeps a detail reply from changing the page index or the list.
			return;
		}
		ListView actualListView = refreshView.getRefreshableView();
		int pageIndex = getPageIndex(refreshView);
		// Page 1 replaces the adapter, later pages append to it.
		if (pageIndex == 1) {
			mAdapter = new SingleDateAdapter(this, datas, "title", "createtime");
			actualListView.setAdapter(mAdapter);
		} else {
			mAdapter.addList(datas);
		}
		// showTip gets the page just loaded and its rows before the index moves on. The index
		// advances even when the page is empty.
		showTip(pageIndex, datas);
		setPageIndex(refreshView, pageIndex + 1);
		// Ends the pull animation after both a refresh and a load-more.
		refreshView.onRefreshComplete();
	}
}

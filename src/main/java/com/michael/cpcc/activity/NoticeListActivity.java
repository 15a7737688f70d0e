/*
 * Pull-to-refresh list of notices, sign-ups or news items, chosen by the category and isNPC intent
 * extras. _loadData requests the page at the view's current index; OnMessageResponse builds a new
 * adapter for page 1 or appends to the existing one, then moves the index forward. Tapping a row
 * opens the detail screen with the same title and category and that row's data.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.Tab3NewsAdapter;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.util.ViewHelper;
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
 * 通知/报名(Tab3) 的列表页面
 */
@SuppressWarnings("deprecation")
@EActivity(R.layout.activity__pull2refreshlistview)
public class NoticeListActivity extends _PullRefreshActivity implements BusinessResponse, AdapterView.OnItemClickListener {
	private int category;
	@ViewById
	PullToRefreshListView refreshView;
	NewsModel model;
	private String title;
	private boolean isNPC;

	@AfterViews
	void onAfterViews() {
		setModeListener(refreshView);
		refreshView.setOnItemClickListener(this);
		setBtnInvisible(false);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		category = intent.getIntExtra("category", 0);
		isNPC = intent.getBooleanExtra("isNPC", false);
		setActionBarTitle(title);

		model = new NewsModel(this);
		model.addResponseListener(this);
		_loadData();
	}

	// 刷新页面加载数据
	@Override
	protected void _loadData() {
		// Only four pairs send a request: NPC with 0 or 2, non-NPC with 0 or 1; any other pair
		// loads nothing.
		int p = getPageIndex(refreshView);
		if (isNPC) {
			if (category == 0) { // 通知
				model.getNpcNoticeList(p);
			} else if (category == 2) {// 动态
				model.getNpcDynamicList(p);
			}
		} else {
			if (category == 0) { // 通知
				model.getNoticeList(p);
			} else if (category == 1) { // 报名
				model.getSignList(p);
			}
		}
	}

	// 点击列表后的事件,跳转到详情
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Tab3NewsAdapter adp = (Tab3NewsAdapter) getAdapter(parent);
		// Position 0 is not a data row, so row n maps to adapter item n - 1; positions past the
		// item count are ignored.
		if (position == 0 || position > adp.getCount())
			return;
		Map<String, String> mData = adp.getItem(position - 1);
		ViewHelper.goNoticeDetail(this, title, category, mData);
	}

	//处理所有消息
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> map = getMap(jo);
		List<Map<String, String>> body = XmlParseUtils.getBody(map);
		ListView lv = refreshView.getRefreshableView();
		// Runs on every response, re-registering the same list view for a context menu.
		registerForContextMenu(lv);
		int pageIndex = getPageIndex(refreshView);

		// Page 1, from a refresh or the first load, replaces the whole list with a new adapter;
		// later pages are appended.
		if (pageIndex == 1) { // 若当请求的是第一页，先清理数据
			Tab3NewsAdapter adapter = new Tab3NewsAdapter(this, category, body);
			lv.setAdapter(adapter);
		} else {
			Tab3NewsAdapter adapter = (Tab3NewsAdapter) getAdapter(refreshView);
			adapter.addList(body);
		}

		showTip(pageIndex, body);
		refreshView.onRefreshComplete();
		// The index is advanced after each response, so after page 1 arrives the next _loadData
		// asks for page 2.
		setPageIndex(refreshView, ++pageIndex);

	}

}

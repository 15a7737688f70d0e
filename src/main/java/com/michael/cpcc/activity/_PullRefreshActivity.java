/*
 * Base for list screens with pull-to-refresh. Each list view keeps the next page number in its
 * R.id.tag1 tag, which defaults to 1. Pulling down resets it to 1 before _loadData, while pulling
 * up and reaching the last row load the stored page, and subclasses such as OpinionListActivity
 * advance it after each reply. Search runs through a separate screen started with request 111; its
 * JSON string is saved in SEARCHED_JSON and passed to onSearched once parsed.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.michael.cpcc.R;
import com.michael.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen with pull lists: pulling down reloads page 1, pulling up or reaching the last row loads
 * the next page (each list keeps its page index), and the search screen's result (request 111)
 * comes back through onSearched.
 */
public abstract class _PullRefreshActivity extends _Activity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/** the search screen's last values, handed back to it when it opens again */
	protected String SEARCHED_JSON;

	/** loads the current page of the shown list */
	protected abstract void _loadData();

	/** the search screen's result */
	protected void onSearched(JSONObject json) {
	}

	/** opens the search screen of this type with the last values; its result comes to onSearched */
	protected void startSearch(int type, String title) {
		Intent intent = new Intent(this, LvzhiSearchActivity_.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		// The previous values go back so the search screen can show them again; this is null until
		// a subclass or a search result sets it.
		intent.putExtra("json", SEARCHED_JSON);
		startActivityForResult(intent, 111);
		setTransition(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other requests, a cancelled search or a missing intent go to the parent handler, and a
		// cancel leaves SEARCHED_JSON unchanged.
		if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
			// The string is stored before parsing, so even one that fails to parse replaces the
			// saved values.
			SEARCHED_JSON = data.getStringExtra("json");
			try {
				onSearched(new JSONObject(SEARCHED_JSON));
			} catch (JSONException e) {
				showToast("查询条件有误");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** pull down and pull up, and the last row loads the next page */
	public void setModeListener(PullToRefreshAdapterViewBase<ListView> refreshView) {
		// BOTH lets the user pull from either end, and the last-row listener also loads the next
		// page without a pull.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnLastItemVisibleListener(this);
	}

	/** pull down only: the list is reloaded whole */
	public void setMode2Listener(PullToRefreshBase<ListView> refreshView) {
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting before loading makes the reply replace the list instead of appending to it.
		setPageIndex(refreshView, 1);
		_loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves the page index alone and loads the page stored after the previous reply.
		_loadData();
	}

	@Override
	public void onLastItemVisible() {
		_loadData();
	}

	/** the page the list loads next, 1 at first */
	public static int getPageIndex(View refreshView) {
		// An unset tag makes toInt fall back to 1, so a new list starts at page 1.
		return StringUtils.toInt(refreshView.getTag(R.id.tag1), 1);
	}

	public static void setPageIndex(View refreshView, int pageIndex) {
		refreshView.setTag(R.id.tag1, pageIndex);
	}

	public static Adapter getAdapter(PullToRefreshBase<ListView> refreshView) {
		return getAdapter(refreshView.getRefreshableView());
	}

	/** the list's own adapter, without the pull list's header */
	public static Adapter getAdapter(AdapterView<?> listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// Pull lists wrap the adapter to add header rows; unwrapping returns the subclass's
			// own adapter.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	/** an empty page says there is nothing (more) */
	public void showTip(int pageIndex, List<?> list) {
		if (list == null || list.isEmpty()) {
			// An empty page 1 shows the no-data tip; an empty later page shows the no-more-data
			// tip.
			showToast(pageIndex == 1 ? "暂无数据" : "没有更多数据了");
		}
	}

	public String getSimpleJson(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		// For example, key "keyword" with value "" gives {"keyword":""}.
		return new JSONObject(map).toString();
	}

	public String getJson(String period, String times) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("period", period);
		map.put("times", times);
		return new JSONObject(map).toString();
	}
}

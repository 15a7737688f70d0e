/*
 * Shows a paged, pull-to-refresh list of materials. When the extra type is 1 it loads the user's
 * favorites, and otherwise it loads the file list filtered by lb and lx. Pulling or reaching the
 * last item calls _loadData with the current page index kept by the base class. Each reply either
 * replaces the adapter on page 1 or appends to it, and then advances the page index. Tapping a row
 * opens its detail through ViewHelper.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.util.ViewHelper;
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

@EActivity(R.layout.activity__pull2refreshlistview)
public class MaterialListActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	NewsModel model;
	MyAdapter mAdapter;

	/**
	 * The search title is sent with every request and is empty unless changed.
	 */
	String searchTitle = "";
	private String lb = "";
	private String lx = "";
	private int type = 0;

	@AfterViews
	void onAfterViews() {
		// Mode.BOTH allows both pull-down and pull-up gestures.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnLastItemVisibleListener(this);
		refreshView.setOnItemClickListener(this);
		model = new NewsModel(this);
		model.addResponseListener(this);
		this.setBtnInvisible(false);
		Bundle b = this.getIntent().getExtras();
		setActionBarTitle(b.getString("title"));
		lb = b.getString("lb");
		lx = b.getString("lx");
		type = b.getInt("type", 0);
		_loadData();
	}

	@Override
	protected void _loadData() {
		// Both queries use the same page index, which setData moves forward after each reply.
		if (type == 1)
			model.getMyFavorite(getPageIndex(refreshView), searchTitle);
		else
			model.getFileList(getPageIndex(refreshView), lb, lx, searchTitle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the pull-to-refresh header
		if (position == 0 || position > mAdapter.getCount())
			return;
		// List positions count the header row, so position 3 maps to adapter item 2.
		Map<String, String> o = mAdapter.getItem(position - 1);
		ViewHelper.goMaterialDetail(this, o);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> m = getMap(jo);
		setData(m);
	}

	@SuppressWarnings("unchecked")
	private void setData(Map<String, Object> m) {
		List<Map<String, String>> datas = XmlParseUtils.getBody(m);
		ListView actualListView = refreshView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		int pageIndex = this.getPageIndex(refreshView);
		// Page 1 builds a fresh adapter and drops older rows, while later pages add rows to the
		// existing adapter.
		if (pageIndex == 1) {
			mAdapter = new MyAdapter(MaterialListActivity.this, datas);
			actualListView.setAdapter(mAdapter);
		} else {
			mAdapter = (MyAdapter) this.getAdapter(refreshView);
			mAdapter.addList(datas);
		}

		showTip(pageIndex, datas);
		// The index moves on after every reply, even an empty one, so a reply for page 2 leads the
		// next load to ask for page 3.
		this.setPageIndex(refreshView, pageIndex + 1);
		// The refresh spinner is stopped only after the data is in place.
		refreshView.onRefreshComplete();
	}

	private class MyAdapter extends GenericAdapter<Map<String, String>> {

		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a new item view is inflated only when none is given.
			if (convertView == null)
				convertView = createListItemView(R.layout.item_single_date,
						parent);

			Map<String, String> m = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.find(R.id.item_name).text(clearHtml(m.get("bt")));
			// Only characters 5 through 9 of fbsj are shown, so the value needs at least 10
			// characters or subSequence throws.
			aq.find(R.id.item_date).text(m.get("fbsj").subSequence(5, 10));
			return convertView;
		}

	}

}

/*
 * Shows three tabbed document lists in a ViewPager, all fetched through one NewsModel call. The
 * pager position selects the list type from lbArray. Setup is lazy per page, as in the other pager
 * tabs: each page's pull-to-refresh list is wired and loaded on its first visit. Responses are
 * routed back to a page by the "lb" value in their first row rather than by the current tab. The
 * response then either replaces that page's adapter or appends to it, according to the page's
 * stored page index.
 */
package com.michael.cpcc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.ListViewPagerAdapter;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.util.ViewHelper;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab44Fragment extends _PullRefreshFragment implements BusinessResponse,
		AdapterView.OnItemClickListener {
	AQuery aq;

	NewsModel model;

	/**
	 * Indexed by pager position in _loadData and matched again in setData, so its order must match
	 * the tab titles added in onInit.
	 */
	String[] lbArray = new String[] { "leaderSpeech", "performanceResult",
			"informMingzheng" };

	/**
	 * Sent as the search argument of every request; nothing in this class ever changes it from
	 * empty.
	 */
	String searchTitle = "";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);

		model = new NewsModel(getActivity());
		model.addResponseListener(this);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tab4;
	}

	@Override
	public int getContainerViewId() {
		return R.id.container_tab4;
	}

	@Override
	public String getFragmentTag() {
		return "tab4";
	}

	@Override
	public void onInit() {
		// 初始化布局信息
		
		if (!isInited()) {
			List<String> categorys = new ArrayList<String>();
			categorys.add("讲话文件");
			categorys.add("履职成果");
			categorys.add("知情明政");
			ListViewPagerAdapter adapter = new ListViewPagerAdapter(
					getActivity(), categorys);

			// With three pages, a limit of 2 keeps all of them in memory.
			pager.setOffscreenPageLimit(2);
			pager.setAdapter(adapter);
			indicator.setViewPager(pager);

			setInited(true);

			pager.post(new Runnable() {
				@Override
				public void run() {
					onInitView(0);
				}
			});

			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {
					onInitView(position);
				}

				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
				}

			});
		}
	}

	/**
	 * Each page is wired and loaded once, on its first selection, guarded by the per-view inited
	 * flag.
	 */
	protected void onInitView(int position) {
		PullToRefreshListView refreshView = getListView(position);
		if (!hasInited(refreshView)) {
			refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshView.setOnRefreshListener(this);
			refreshView.setOnLastItemVisibleListener(this);
			refreshView.setOnItemClickListener(this);
			_loadData();
		}
	}

	@Override
	protected void _loadData() {

		// 获取当前pager，所要获取数据的index
		int position = pager.getCurrentItem();

		PullToRefreshBase<ListView> refreshView = getListView(position);

		// The stored page index of the current page's list picks the page to fetch, and
		// lbArray[position] picks the list type.
		model.getFileList(getPageIndex(refreshView), lbArray[position], "",
				searchTitle);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		// Unlike the other tabs, every response goes straight to setData, which finds the target
		// page itself.
		setData(result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyAdapter adapter = (MyAdapter) getAdapter(parent);
		// Position 0 is skipped and the rest map to adapter item position-1, so tapping position 1
		// opens item 0.
		if (position == 0 || position > adapter.getCount())
			return;

		Map<String, String> data = adapter.getItem(position - 1);

		ViewHelper.goMaterialDetail(getActivity(), data);
	}

	private void setData(Map<String, Object> result) {
		List<Map<String, String>> items = XmlParseUtils.getBody(result);

		// An empty result can't say which page it belongs to, so it ends the refresh on the
		// current page and keeps that page's index unchanged.
		if (items.size() == 0) {
			PullToRefreshListView refreshView = getListView(pager
					.getCurrentItem());
			refreshView.onRefreshComplete();

			setInited(refreshView, true);
		} else {
			int category = 0;
			// The first row's "lb" picks the target page: performanceResult gives 1,
			// informMingzheng gives 2, and any other value gives 0. A response that arrives after
			// a swipe therefore still lands on its own list.
			String lb = items.get(0).get("lb");
			if ("performanceResult".equalsIgnoreCase(lb))
				category = 1;
			else if ("informMingzheng".equalsIgnoreCase(lb))
				category = 2;
			PullToRefreshListView refreshView = getListView(category);
			refreshView.onRefreshComplete();

			setInited(refreshView, true);

			ListView actualListView = refreshView.getRefreshableView();
			registerForContextMenu(actualListView);
			int pageIndex = getPageIndex(refreshView);
			// Page index 1 means a fresh load, so a new adapter replaces the list; a higher index
			// appends. The index is then advanced, for example from 1 to 2, so that load-more
			// fetches the next page.
			if (pageIndex == 1) {
				MyAdapter adapter = new MyAdapter(getActivity(), items);
				actualListView.setAdapter(adapter);
			} else {
				MyAdapter adapter = (MyAdapter) getAdapter(refreshView);
				adapter.addList(items);
			}
			pageIndex++;
			setPageIndex(refreshView, pageIndex);// 这一页记录已加载
		}
	}

	/**
	 * Renders each row with item_single_date. Views are reused through convertView, and only the
	 * name and date texts are rebound.
	 */
	class MyAdapter extends GenericAdapter<Map<String, String>> {

		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createListItemView(R.layout.item_single_date,
						parent);
			}

			// 绑定数据
			Map<String, String> data = getItem(position);
			AQuery aq = new AQuery(convertView);
			// The "bt" title is passed through UIHelper.clearHtml before it is shown.
			aq.find(R.id.item_name).text(UIHelper.clearHtml(data.get("bt")));
			// Characters 5 to 9 of "fbsj" are shown, so that value must be present and at least 10
			// characters long, or getView throws.
			aq.find(R.id.item_date).text(data.get("fbsj").subSequence(5, 10));
			return convertView;
		}
	}
}

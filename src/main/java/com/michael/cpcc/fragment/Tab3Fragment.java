/*
 * Shows five tabbed lists in a ViewPager with a TabPageIndicator. The first three tabs are paged
 * news lists from NewsModel, and the last two are idea and survey lists from IdeaModel. onInit
 * builds the pager once. Each page's pull-to-refresh list is wired and first loaded lazily the
 * first time that page is shown. _loadData always loads for the pager's current page, and
 * OnMessageResponse completes the refresh and fills the current page's list. Page indexes kept per
 * list view (inherited helpers) decide whether a response replaces a list or is appended to it.
 */
package com.michael.cpcc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.activity.IdeaDetailActivity_;
import com.michael.cpcc.activity.WebViewActivity_;
import com.michael.cpcc.adapter.ListViewPagerAdapter;
import com.michael.cpcc.adapter.Tab3NewsAdapter;
import com.michael.cpcc.model.IdeaModel;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewHelper;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab3Fragment extends _PullRefreshFragment implements BusinessResponse,
		AdapterView.OnItemClickListener {

	private NewsModel newsModel;
	private IdeaModel ideaModel;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);

		newsModel = new NewsModel(getActivity());
		newsModel.addResponseListener(this);

		ideaModel = new IdeaModel(getActivity());
		ideaModel.addResponseListener(this);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tab3;
	}

	@Override
	public int getContainerViewId() {
		return R.id.container_tab3;
	}

	@Override
	public String getFragmentTag() {
		return "tab3";
	}

	@Override
	protected void onRightButtonClicked() {
		super.onRightButtonClicked();
	}

	/**
	 * The tab titles are kept as a field because onItemClick passes the tapped tab's title on to
	 * the detail screen.
	 */
	private ArrayList<String> categorys;

	@Override
	public void onInit() {
		// 初始化布局信息
		if (!isInited()) {

			categorys = new ArrayList<String>();
			categorys.add("通知公告");
			categorys.add("活动报名");
			categorys.add("政协动态");
			categorys.add("征询意见");
			categorys.add("问卷调查");
			ListViewPagerAdapter adapter = new ListViewPagerAdapter(
					getActivity(), categorys);

			// A limit of 4 with five pages keeps every page's view alive, so lists already loaded
			// are not rebuilt when the user switches tabs.
			pager.setOffscreenPageLimit(4);
			pager.setAdapter(adapter);
			indicator.setViewPager(pager);

			setInited(true);

			// Posting defers the first page's setup until the pager has processed its new adapter,
			// so getListView(0) can find the page view.
			pager.post(new Runnable() {
				@Override
				public void run() {
					onInitView(0);
				}
			});

			// The listener is set on the indicator because the indicator is now bound to the
			// pager. Each selected page is set up on its first visit only.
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
	 * _loadData reads pager.getCurrentItem() rather than this position, so this works only because
	 * it is called for the page that is current (page 0 at start, and the selected page on a
	 * change).
	 */
	protected void onInitView(int position) {
		PullToRefreshListView refreshView = getListView(position);
		if (!hasInited(refreshView)) {
			refreshView.setOnRefreshListener(this);
			refreshView.setOnLastItemVisibleListener(this);
			refreshView.setOnItemClickListener(this);
			// Pages 3 and 4 allow only pull-from-start refresh, matching _loadData, which requests
			// their lists with no page index.
			if(position>2)
				refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			_loadData();
		}
	}

	@Override
	protected void _loadData() {
		// For tabs 0–2 the page index stored on that tab's list view picks the page to fetch. Tabs
		// 3, 4 and any higher position fall to the IdeaModel calls.
		int position = pager.getCurrentItem();
		PullToRefreshBase<ListView> refreshView = getListView(position);
		switch (position) {
		case 0:// 公告
			newsModel.getNoticeList(getPageIndex(refreshView));
			break;
		case 1:// 报名
			newsModel.getSignList(getPageIndex(refreshView));
			break;
		case 2:// 动态
			newsModel.getDynamicList(getPageIndex(refreshView));
			break;
		case 3:// 意见
			ideaModel.getList();
			break;
		default:
			ideaModel.getSurveyList();
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		// The response is applied to whichever page is current when it arrives, and its refresh is
		// ended even when the result is empty.
		PullToRefreshListView refreshView = getListView(pager.getCurrentItem());
		refreshView.onRefreshComplete();

		setInited(refreshView, true);

		// The tip is shown with the page index before it is incremented, so it knows whether this
		// was a first load or a further page.
		int pageIndex = getPageIndex(refreshView);
		showTip(pageIndex, items);
		
		// An empty result adds nothing and leaves the page index unchanged, so the next load asks
		// for the same page again.
		if (items.size() != 0) {
			int category = pager.getCurrentItem();
			// For notice-list responses the adapter category comes from the first row instead of
			// the current tab: a "category" of "03" gives 1 and anything else gives 0.
			if (url.equalsIgnoreCase(API.NOTICE_LIST)) {
				String lb = items.get(0).get("category");
				if ("03".equalsIgnoreCase(lb))
					category = 1;
				else
					category = 0;
			}
			setData(refreshView, category, items);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tab3NewsAdapter adapter = (Tab3NewsAdapter) getAdapter(parent);
		// List positions are offset by one: position 0 is ignored, and position n maps to adapter
		// item n-1. For example, tapping position 3 opens item 2.
		if (position == 0 || position > adapter.getCount())
			return;

		Map<String, String> data = adapter.getItem(position - 1);
		Intent intent = null;
		int category = pager.getCurrentItem();
		switch (category) {
		case 0:// 公告
		case 1:// 报名
		case 2:// 动态
			// News tabs go to the detail screen through ViewHelper with the tab's title. No intent
			// is built, so the startRightIn call below is skipped.
			ViewHelper.goNoticeDetail(getActivity(), categorys.get(category), category,data);
			break;
		case 3://意见
			intent = new Intent(getActivity(), IdeaDetailActivity_.class);
			intent.putExtra("id", data.get("id"));
			intent.putExtra("title", data.get("name"));
			intent.putExtra("enddate", data.get("enddate"));
			break;
		default:
			intent = new Intent(getActivity(), WebViewActivity_.class);
			intent.putExtra("title", "问卷调查");
			
			// The survey URL from the row gets the user's id and AppContext.IP appended as extra
			// query parameters.
			String url = data.get("url")+"&userId="+AppContext.getUser().getId();
			url += "&ip="+AppContext.IP;
			intent.putExtra("url", url);
			break;
		}
		if(intent!=null)
			startRightIn(intent);
	}

	private void setData(PullToRefreshListView refreshView, int category,
			List<Map<String, String>> items) {
		ListView actualListView = refreshView.getRefreshableView();
		// The context menu is registered on every call, including appended pages.
		registerForContextMenu(actualListView);
		int pageIndex = getPageIndex(refreshView);
		// Page index 1 means a first load or a refresh, so a new adapter replaces the whole list;
		// a higher index appends to the existing adapter.
		if (pageIndex == 1) {
			Tab3NewsAdapter adapter = new Tab3NewsAdapter(getActivity(),
					category, items);
			actualListView.setAdapter(adapter);
		} else {
			Tab3NewsAdapter adapter = (Tab3NewsAdapter) getAdapter(refreshView);
			adapter.addList(items);
		}
		// After a successful first page the index goes from 1 to 2, so the next load-more requests
		// page 2.
		pageIndex++;
		setPageIndex(refreshView, pageIndex);// 这一页记录已加载
	}

}

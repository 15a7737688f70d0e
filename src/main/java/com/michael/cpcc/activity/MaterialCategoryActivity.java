/*
 * Shows the files of one category as swipeable tabs, each tab a pull-to-refresh list loaded page
 * by page. onAfterViews requests the sub-categories for the "id" extra. When they arrive, setTabs
 * fills categorys, lbArray, lxArray and tabsArray at matching indexes, refreshes the pager and
 * initialises page 0. Selecting a page loads its list the first time. _loadData requests the next
 * page for the current tab, and OnMessageResponse routes each file reply to the tab whose "lb&&lx"
 * key matches the reply's first row. Tapping a row opens the file detail.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.ListViewPagerAdapter;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewHelper;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.widget.GenericAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity__viewpager_tabindicator)
public class MaterialCategoryActivity extends _PullRefreshActivity implements BusinessResponse, OnItemClickListener
{
	/**
	 * Title filter sent with every file-list request; it is empty here.
	 */
	String searchTitle = "";
	NewsModel model;

	private String id = ""; // 文件类别ID，用于获取分类

	/**
	 * Shared with viewPagerAdapter for tab titles; setTabs appends to it without clearing.
	 */
	private ArrayList<String> categorys = new ArrayList<String>();
	private ArrayList<String> tabsArray;
	private ArrayList<String> lbArray;
	private ArrayList<String> lxArray;

	@ViewById
	TabPageIndicator indicator;

	@ViewById
	ViewPager pager;

	ListViewPagerAdapter viewPagerAdapter;

	@AfterViews
	void onAfterViews()
	{
		model = new NewsModel(this);
		model.addResponseListener(this);
		setBtnInvisible(false);

		Bundle extras = getIntent().getExtras();
		setActionBarTitle(extras.getString("title"));
		id = extras.getString("id");
		viewPagerAdapter = new ListViewPagerAdapter(this, categorys);
		// Keeps up to three pages on each side of the current one attached; getListView can only
		// find pages that are attached.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(viewPagerAdapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				onInitView(position);
			}
		});
		model.getCategory(id);
	}

	@Override
	protected void _loadData()
	{
		// Uses the pager's current item rather than a passed index; when setTabs posts the first
		// load, the current item is 0, so the two agree.
		int index = pager.getCurrentItem();
		PullToRefreshListView list = getListView(index);
		int pageIndex = getPageIndex(list);
		model.getFileList(pageIndex, lbArray.get(index), lxArray.get(index), searchTitle);
	}

	private class MyAdapter extends GenericAdapter<Map<String, String>>
	{
		public MyAdapter(Context context, List<Map<String, String>> data)
		{
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = createListItemView(R.layout.item_single_date, parent);
			}
			Map<String, String> map = getItem(position);

			AQuery aq = new AQuery(convertView);
			aq.find(R.id.item_name).text(clearHtml(map.get("bt")));
			// Keeps only the first ten characters of fbsj; a shorter value makes subSequence throw
			// IndexOutOfBoundsException.
			aq.find(R.id.item_date).text(map.get("fbsj").subSequence(0, 10));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is treated as a non-data row, so data rows start at 1 and map to adapter
		// index position - 1; positions past the adapter count are ignored.
		if (position == 0)
			return;
		MyAdapter mAdapter = ((MyAdapter) getAdapter(parent));

		if (position > mAdapter.getCount())
			return;
		Map<String, String> map = mAdapter.getItem(position - 1);
		ViewHelper.goMaterialDetail(this, map);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		Map<String, Object> map = getMap(jo);
		List<Map<String, String>> list = XmlParseUtils.getBody(map);

		// The category reply builds the tabs; every other reply is a page of files for one tab.
		if (API.FILE_CATEGORY.equalsIgnoreCase(url))
		{
			setTabs(list);
		}
		else if (list.size() == 0)
		{
			// An empty reply has no row to match against a tab, so it is attributed to the current
			// page.
			PullToRefreshListView ptrListView = getListView(pager.getCurrentItem());
			ptrListView.onRefreshComplete();
			setInited(ptrListView, true);
			showTip(getPageIndex(ptrListView), list);
		}
		else
		{
			Map<String, String> request = list.get(0);
			// Finds the tab from the first row's lb and lx; a reply that matches no tab is
			// dropped.
			int indexof = tabsArray.indexOf(getTab(request));
			if (indexof == -1)
				return;
			PullToRefreshListView ptrListView = getListView(indexof);
			ptrListView.onRefreshComplete();
			setInited(ptrListView, true);
			setData(ptrListView, list);
		}
	}

	private String getTab(Map<String, String> map)
	{
		// Tab key, e.g. lb "1" and lx "2" give "1&&2"; missing keys give "null&&null".
		return map.get("lb") + "&&" + map.get("lx");
	}

	private void setTabs(List<Map<String, String>> list)
	{
		// With no categories, the arrays stay unset and no tab is initialised.
		if (list.size() == 0)
		{
			showToast("没有数据");
			return;
		}
		lbArray = new ArrayList<String>();
		lxArray = new ArrayList<String>();
		tabsArray = new ArrayList<String>();

		for (Map<String, String> map : list)
		{
			categorys.add(map.get("name"));
			lbArray.add(map.get("lb"));
			lxArray.add(map.get("lx"));
			tabsArray.add(getTab(map));
		}

		viewPagerAdapter.setData(categorys);
		indicator.notifyDataSetChanged();
		// Posting defers the first load until the pager has laid out its pages, so the page tagged
		// "item-0" can be found.
		pager.post(new Runnable()
		{
			@Override
			public void run()
			{
				onInitView(0);// 初始化第一个页面
			}
		});
	}

	private void setData(PullToRefreshListView refreshListView, List<Map<String, String>> result)
	{
		ListView listView = refreshListView.getRefreshableView();
		registerForContextMenu(listView);

		int pageIndex = getPageIndex(refreshListView);
		// Page index 1 means a fresh load, which replaces the adapter; later pages append to it.
		// The index is then advanced, e.g. from 1 to 2.
		if (pageIndex == 1)
		{
			MyAdapter mAdapter = new MyAdapter(this, result);
			listView.setAdapter(mAdapter);
		}
		else
		{
			MyAdapter mAdapter = (MyAdapter) getAdapter(refreshListView);
			mAdapter.addList(result);
		}
		showTip(pageIndex, result);
		setPageIndex(refreshListView, ++pageIndex);
	}

	private PullToRefreshListView getListView(int index)
	{
		// Finds a page by its "item-" plus index tag, so it returns null for pages that are not
		// attached.
		return (PullToRefreshListView) pager.findViewWithTag("item-" + index);
	}

	private void onInitView(int index)
	{
		PullToRefreshListView list = getListView(index);
		// A page is set up and loaded only until its first reply marks it inited, so returning to
		// it does not reload.
		if (!hasInited(list))
		{
			setModeListener(list);
			list.setOnItemClickListener(this);
			_loadData();
		}
	}

}

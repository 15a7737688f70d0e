/*
 * Connects pull lists in a pager to the paging logic. Pulling down resets the list's page index to
 * 1 and reloads. Pulling up and reaching the end just call _loadData, which reads the stored
 * index, so the subclass has to advance it after each load. Page index and adapter lookups go to
 * _PullRefreshActivity's static helpers, so fragments and activities keep one shared record.
 */
package com.michael.cpcc.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.activity._PullRefreshActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

/**
 * A tab page of pull lists in a pager under a tab indicator, as _PullRefreshActivity is for
 * screens: pulling down reloads page 1, pulling up or reaching the last row loads the next page.
 */
public abstract class _PullRefreshFragment extends _Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Set by the subclass before any list lookup; getListView reads it directly.
	 */
	protected ViewPager pager;
	protected TabPageIndicator indicator;

	/** loads the current page of the shown list */
	protected abstract void _loadData();

	/** the pager's page at position, tagged "item-" + position */
	public PullToRefreshListView getListView(int position) {
		// Gives null when the pager has not created that page yet, for example one far from the
		// current page.
		return (PullToRefreshListView) pager.findViewWithTag("item-" + position);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The reset has to come before loading so that _loadData fetches page 1.
		setPageIndex(refreshView, 1);
		_loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The index is left as it is; whatever _loadData last stored decides the page fetched.
		_loadData();
	}

	@Override
	public void onLastItemVisible() {
		_loadData();
	}

	/** the page the list loads next, 1 at first */
	public int getPageIndex(View refreshView) {
		return _PullRefreshActivity.getPageIndex(refreshView);
	}

	public void setPageIndex(View refreshView, int pageIndex) {
		_PullRefreshActivity.setPageIndex(refreshView, pageIndex);
	}

	public Adapter getAdapter(PullToRefreshBase<ListView> refreshView) {
		return _PullRefreshActivity.getAdapter(refreshView);
	}

	/** the list's own adapter, without the pull list's header */
	public Adapter getAdapter(AdapterView<?> listView) {
		return _PullRefreshActivity.getAdapter(listView);
	}

	/** an empty page says there is nothing (more) */
	public void showTip(int pageIndex, List<?> list) {
		if (list == null || list.isEmpty()) {
			// An empty page 1 says there is no data. An empty later page says there is nothing
			// more.
			showToast(pageIndex == 1 ? "暂无数据" : "没有更多数据了");
		}
	}
}

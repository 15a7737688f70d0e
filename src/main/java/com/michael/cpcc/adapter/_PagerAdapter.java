/*
 * Pages through a fixed list of views built by the caller. Each view is attached when needed and
 * detached on destroy, so the same view can be attached again later.
 */
package com.michael.cpcc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager over views made beforehand; titles are the indicator's tab names, matched by index.
 */
public class _PagerAdapter extends PagerAdapter {
	private List<String> mTitles;
	private List<View> mViews;

	public _PagerAdapter(List<String> titles, List<View> views) {
		mTitles = titles;
		mViews = views;
	}

	@Override
	public int getCount() {
		// The page count follows the views. The titles list must be at least as long, because
		// getPageTitle reads it at the same index.
		return mViews.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches; the view stays in the list for reuse.
		container.removeView((View) object);
	}
}

/*
 * Gives a ViewPager one new pull-to-refresh list per title, created when the pager asks and
 * removed when the pager lets it go. The titles list sets both the page count and the tab labels.
 * setData swaps the list and tells the pager to rebuild.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * One pull-to-refresh list page per title, for a ViewPager under a TabPageIndicator. Page i's view
 * is tagged "item-" + i, so screens find it with pager.findViewWithTag.
 */
public class ListViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mTitles;

	public ListViewPagerAdapter(Context context, List<String> titles) {
		mContext = context;
		mTitles = titles;
	}

	public void setData(List<String> titles) {
		mTitles = titles;
		// Without this notify, the pager would keep its old count and labels.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is returned as its own key, so the view itself is the page's identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PullToRefreshListView page = new PullToRefreshListView(mContext);
		// Screens find the page by this tag, so the tag has to follow the position exactly.
		page.setTag("item-" + position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is built fresh in instantiateItem each time, so it can be dropped here.
		container.removeView((View) object);
	}
}

/*
 * Connects a ViewPager to a TabPageIndicator: it sets the offscreen page limit, installs a
 * _PagerAdapter built from titles and views, then attaches the indicator.
 */
package com.michael.cpcc.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.michael.cpcc.adapter._PagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class ViewpagerUtil {
	
	ViewPager pager;
	TabPageIndicator indicator;
	
	public ViewpagerUtil(ViewPager pager ,TabPageIndicator indicator){
		
		this.pager = pager;
		this.indicator = indicator;
	}

	
	public void setup(List<String> titles, List<View> views, int pageLimit){
		
		pager.setOffscreenPageLimit(pageLimit);
		
		_PagerAdapter adapter = new _PagerAdapter(titles, views);
		pager.setAdapter(adapter);
		// The indicator is bound after setAdapter because TabPageIndicator needs the pager's
		// adapter.
		indicator.setViewPager(pager);
	}

	
}

/*
 * Builds one centre-cropped image page per map in the list, loads its picture from "picurl" and
 * reports the map's "id" when tapped. Pages are made on demand and removed when the pager discards
 * them. The list is held by reference, so its size is read again each time the pager asks.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.michael.framework.AQuery;

import java.util.List;
import java.util.Map;

/**
 * The home tab's banner: one picture page per ad (picurl); a tap reports the ad's id.
 */
public class Tab1PagerAdapter extends PagerAdapter {

	public interface OnAdvertiseClickedListener {
		void onAdvertiseClicked(String id);
	}

	private Context mContext;
	private List<Map<String, String>> mList;
	/**
	 * Read when the tap happens, so a listener set after pages already exist still gets their
	 * clicks.
	 */
	private OnAdvertiseClickedListener listener;

	public Tab1PagerAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		mList = list;
	}

	public void setOnAdvertiseClickedListener(OnAdvertiseClickedListener listener) {
		this.listener = listener;
	}

	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so the click handler can capture this page's map.
		final Map<String, String> data = getItem(position);
		ImageView page = new ImageView(mContext);
		// Fills the pager frame and crops any overflow instead of leaving empty bands.
		page.setScaleType(ImageView.ScaleType.CENTER_CROP);
		new AQuery(page).image(data.get("picurl"));
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdvertiseClicked(data.get("id"));
				}
			}
		});
		// The page must be added to the container before it is returned; isViewFromObject then
		// matches it by identity.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Builds news list rows whose layout and fields depend on a category fixed at construction.
 * Categories 0 and 1 show a notice with title, content and a shortened begin time, 2 shows an
 * image with title and content, 3 shows a name with a shortened end date, and any other value
 * shows a name with a start-to-end range. HTML is stripped from the text fields through
 * UIHelper.clearHtml before display.
 */
package com.michael.cpcc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.michael.cpcc.R;
import com.michael.framework.AQuery;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

public class Tab3NewsAdapter extends GenericAdapter<Map<String, String>> {
	/**
	 * Fixed for the adapter's life, so every row uses one layout and a recycled convertView always
	 * carries the ids that the chosen getViewN looks up.
	 */
	private int category;

	public Tab3NewsAdapter(Context context, int category,
			List<Map<String, String>> list) {
		super(context, list);
		this.category = category;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> data = getItem(position);
		View view = null;

		switch (category) {
		// 通知公告
		case 0:
		// 活动报名
		case 1:
			view = getView1(convertView, parent, data);
			break;
		case 2:
			view = getView2(convertView, parent, data);
			break;
		case 3:
			view = getView3(convertView, parent, data);
			break;
		default:
			view = getView4(convertView, parent, data);
			break;
		}

		return view;
	}

	private View getView1(View convertView, ViewGroup parent,
			Map<String, String> data) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_notice, parent);
		}

		AQuery aq = new AQuery(convertView);
		aq.find(R.id.notice_title).text(UIHelper.clearHtml(data.get("title")));
		aq.find(R.id.notice_content).text(
				UIHelper.clearHtml(data.get("content")));

		// Shows only the first ten characters of begintime, so the value must be at least that
		// long.
		aq.find(R.id.notice_date).text(data.get("begintime").subSequence(0, 10));
		return convertView;
	}

	private View getView2(View convertView, ViewGroup parent,
			Map<String, String> data) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_tab4, parent);
		}

		AQuery aq = new AQuery(convertView);
		aq.find(R.id.item_logo).image(data.get("picurl"), true, true, 80,
				R.drawable.test);
		aq.find(R.id.item_name).text(UIHelper.clearHtml(data.get("title")));
		aq.find(R.id.item_desc).text(UIHelper.clearHtml(data.get("content")));

		return convertView;
	}

	private View getView3(View convertView, ViewGroup parent,
			Map<String, String> data) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_single_date, parent);
		}

		AQuery aq = new AQuery(convertView);
		aq.find(R.id.item_name).text(UIHelper.clearHtml(data.get("name")));
		// Same ten-character cut as getView1, applied to enddate.
		aq.find(R.id.item_date).text(data.get("enddate").subSequence(0, 10));
		return convertView;
	}

	private View getView4(View convertView, ViewGroup parent,
			Map<String, String> data) {
		if (convertView == null) {
			convertView = createListItemView(R.layout.item_single_date_v, parent);
		}

		AQuery aq = new AQuery(convertView);
		aq.find(R.id.item_name).text(UIHelper.clearHtml(data.get("name")));
		// Both dates are joined as stored, without shortening; a missing key appears as "null"
		// through string concatenation.
		String time = "调查时间：" + data.get("startdate") + "至"
				+ data.get("enddate");
		aq.find(R.id.item_date).text(time);
		return convertView;
	}

}

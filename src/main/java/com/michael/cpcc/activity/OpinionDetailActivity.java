/*
 * Replies are told apart by URL. OPINION_DETAIL1 fills tab 0's text views, OPINION_DETAIL3 gives
 * tab 1 its list, and each OPINION_DETAIL2_x fills one section of tab 2. A tab view is marked with
 * setInited when its reply arrives, so selecting that tab again does not fetch again. The first
 * tab's load is posted to run after the pager is set up.
 */
package com.michael.cpcc.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.SingleDateAdapter;
import com.michael.cpcc.model.OpinionModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewpagerUtil;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One 社情民意 report in three tabs, as ProposalDetailActivity shows a proposal: tab i loads
 * OpinionModel.getDetail(id, i) when first shown; tab 2's three replies fill its three sections.
 */
@EActivity(R.layout.activity__viewpager_tabindicator)
public class OpinionDetailActivity extends _Activity implements BusinessResponse {

	@ViewById
	TabPageIndicator indicator;
	@ViewById
	ViewPager pager;

	private String id;

	ArrayList<View> tabViews;

	OpinionModel model;

	/** the replies of tab 2 and the views they fill */
	private static final List<String> REPLIES = Arrays.asList(API.OPINION_DETAIL2_1, API.OPINION_DETAIL2_2,
			API.OPINION_DETAIL2_3);
	/**
	 * REPLY_VIEWS[i] receives reply REPLIES.get(i); for example, OPINION_DETAIL2_2 fills reply2.
	 */
	private static final int[] REPLY_VIEWS = { R.id.reply1, R.id.reply2, R.id.reply3 };

	@AfterViews
	void onAfterViews() {
		id = getIntent().getStringExtra("id");

		model = new OpinionModel(this);
		model.addResponseListener(this);

		setActionBarTitle("社情民意详情");

		List<String> tabs = Arrays.asList("信息原文", "采用情况", "批示办理");
		tabViews = new ArrayList<>();
		tabViews.add(UIHelper.inflater(this, R.layout.activity_opinion_detail1));
		tabViews.add(UIHelper.inflater(this, R.layout.include_listview));
		tabViews.add(UIHelper.inflater(this, R.layout.activity_opinion_detail2));
		new ViewpagerUtil(pager, indicator).setup(tabs, tabViews, 2);

		// onPageSelected does not fire for the first page
		pager.post(new Runnable() {
			@Override
			public void run() {
				model.getDetail(id, 0);
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The request is chosen by tab position. One call for tab 2 brings its three
				// replies.
				if (!hasInited(tabViews.get(position))) {
					model.getDetail(id, position);
				}
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		List<Map<String, String>> items = XmlParseUtils.getBody(getMap(jo));
		if (API.OPINION_DETAIL1.equals(url)) {
			// Marked before the empty check, so an empty result is not fetched again.
			setInited(tabViews.get(0), true);
			if (items.size() == 0) {
				UIHelper.showToast(this, R.string.error_data_null);
				return;
			}
			Map<String, String> map = items.get(0);
			AQuery aq = new AQuery(tabViews.get(0));
			aq.find(R.id.titleView).text(map.get("zwbt"));
			aq.find(R.id.nameView).text("报送人：" + map.get("name"));
			aq.find(R.id.dateView).text("报送时间：" + map.get("tjsj"));
			aq.find(R.id.typeView).text("信息类别：" + map.get("ztcmc"));
			aq.find(R.id.text).text(format2Html(map.get("zwnr")));
		} else if (API.OPINION_DETAIL3.equals(url)) {
			// Tab 1's view is the ListView itself, so it is cast directly below.
			setInited(tabViews.get(1), true);
			if (items.size() == 0) {
				UIHelper.showToast(this, R.string.error_data_null);
			} else {
				((ListView) tabViews.get(1)).setAdapter(new SingleDateAdapter(this, items, "kwmc", "cysj"));
			}
		} else if (REPLIES.contains(url)) {
			// Tab 2 is marked on the first of its three replies.
			setInited(tabViews.get(2), true);
			StringBuilder text = new StringBuilder();
			for (Map<String, String> map : items) {
				// Each row becomes its own line of name, time in brackets, then text. trim then
				// drops the final newline.
				text.append(map.get("name")).append("（").append(map.get("sj")).append("）：")
						.append(clearHtml(map.get("nr"))).append("\n");
			}
			// indexOf picks the section that matches this reply, so the three replies may arrive
			// in any order.
			TextView view = (TextView) tabViews.get(2).findViewById(REPLY_VIEWS[REPLIES.indexOf(url)]);
			// A reply with no rows shows a placeholder text instead.
			view.setText(items.size() == 0 ? "暂无" : text.toString().trim());
		}
	}
}

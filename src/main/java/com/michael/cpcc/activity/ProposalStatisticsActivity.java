/*
 * Shows proposal statistics for one session period across three swipeable tabs: an overview page
 * and two pie-chart pages that share one layout. The first request, posted after setup, fetches
 * period data and stores it in AppConfig. Its response updates the previous/next buttons and then
 * fires three statistic requests for the current period. Every response comes back through
 * OnMessageResponse, which routes it by URL to the page that renders it. Tapping previous or next
 * sends a new period request with the code stored on that button, so the whole cycle runs again.
 */
package com.michael.cpcc.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.ProposalModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewHelper;
import com.michael.cpcc.util.ViewpagerUtil;
import com.michael.cpcc.view.PieChart;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;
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
public class ProposalStatisticsActivity extends _Activity implements
		BusinessResponse, View.OnClickListener {

	@ViewById
	ViewPager pager;

	@ViewById
	TabPageIndicator indicator;

	ProposalModel model;

	/**
	 * Index 0 is the overview page; indexes 1 and 2 are built from the same chart layout.
	 * setPage1, setPageChart, setListener and setButtonText all depend on this order.
	 */
	List<View> tabViews;

	ViewpagerUtil pagerUtil;

	@AfterViews
	void onAfterViews() {
		model = new ProposalModel(this);
		model.addResponseListener(this);
		setBtnInvisible(false);
		setActionBarTitle("提案统计");

		List<String> tabs = new ArrayList<>();
		tabs.add("统计概况");
		tabs.add("栏目统计");
		tabs.add("类别统计");

		tabViews = new ArrayList<>();
		tabViews.add(UIHelper.inflater(this,
				R.layout.activity_proposal_statistics1));
		tabViews.add(UIHelper.inflater(this,
				R.layout.activity_proposal_statistics2));
		tabViews.add(UIHelper.inflater(this,
				R.layout.activity_proposal_statistics2));

		pagerUtil = new ViewpagerUtil(pager, indicator);
		pagerUtil.setup(tabs, tabViews, 2);

		// Posting to the pager's queue runs the period request on the UI thread after onAfterViews
		// has returned, once the pager and indicator are set up.
		pager.post(new Runnable() {

			@Override
			public void run() {
				showProgressDialog(false);
				model.getPeriod3(AppConfig.getPeriodCode(0));
			}
		});
		setListener();
	}

	/**
	 * Reset to zero by a period response and raised by each statistic response. It decides whether
	 * OnMessageResponse closes the progress dialog.
	 */
	private int count;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> items = XmlParseUtils.getBody(result);

		if (API.PROPOSAL_STATISTIC_DETAIL.equalsIgnoreCase(url)) {
			count++;
			setPage1(items);
		} else if (API.PROPOSAL_PERIOD_THREE.equalsIgnoreCase(url)) {
			// Assumes the period response has at least one row. It stores that row before
			// setButtonText and loadData read the period offsets -1, 0 and 1 from AppConfig.
			AppConfig.setPeriodMap(items.get(0));
			setButtonText();
			count = 0;
			loadData();
		} else if (API.PROPOSAL_STATISTIC_COLUMN.equalsIgnoreCase(url)) {
			count++;
			setPageChart(items, 1);
		} else if (API.PROPOSAL_STATISTIC_TYPE.equalsIgnoreCase(url)) {
			count++;
			setPageChart(items, 2);
		}

		// Only the period branch sets count to zero, so the dialog closes when the period response
		// is handled. Statistic responses leave count at 1 or more.
		if (count == 0) {
			hideProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preView:
		case R.id.nextView:
			// tag1 holds the neighbouring period code that setButtonText put on this button.
			String period = v.getTag(R.id.tag1).toString();
			showProgressDialog(false);
			model.getPeriod3(period);
			break;

		default:
			break;
		}
	}

	private void setPage1(List<Map<String, String>> items) {
		// An empty result shows zeros and "0%" and skips getPercent, which would throw on the
		// missing values.
		if (items.size() == 0) {
			aq.find(R.id.leadgrouptotalnumber).text("0");
			aq.find(R.id.leadgrouptotalnumberpercent).text("0%");

			aq.find(R.id.leadpersonaltotalnumber).text("0");
			aq.find(R.id.leadpersonaltotalnumberpercent).text("0%");

			aq.find(R.id.secondpersonaltotalnumber).text("0");
			aq.find(R.id.secondpersonaltotalnumberpercent).text("0%");

			aq.find(R.id.proposerproposaltotalnumber).text("0");
			aq.find(R.id.proposerproposaltotalnumberpercent).text("0%");

			aq.find(R.id.totalView).text(getPeriodName() + "提案统计0");
			aq.find(R.id.nocolumnnumber).text("一共有0件提案没有配置栏目");
		} else {
			Map<String, String> map = items.get(0);
			// This local AQuery shadows the activity's aq, so the finds below search only the
			// overview tab's view.
			com.androidquery.AQuery aq = new com.androidquery.AQuery(
					tabViews.get(0));
			aq.find(R.id.leadgrouptotalnumber).text(
					map.get("leadgrouptotalnumber"));
			aq.find(R.id.leadgrouptotalnumberpercent).text(
					getPercent(map.get("leadgrouptotalnumberpercent")));

			aq.find(R.id.leadpersonaltotalnumber).text(
					map.get("leadpersonaltotalnumber"));
			aq.find(R.id.leadpersonaltotalnumberpercent).text(
					getPercent(map.get("leadpersonaltotalnumberpercent")));

			aq.find(R.id.secondpersonaltotalnumber).text(
					map.get("secondpersonaltotalnumber"));
			aq.find(R.id.secondpersonaltotalnumberpercent).text(
					getPercent(map.get("secondpersonaltotalnumberpercent")));

			aq.find(R.id.proposerproposaltotalnumber).text(
					map.get("proposerproposaltotalnumber"));
			aq.find(R.id.proposerproposaltotalnumberpercent).text(
					getPercent(map.get("proposerproposaltotalnumberpercent")));

			aq.find(R.id.totalView).text(
					getPeriodName() + "提案统计\n" + map.get("totalnumber"));
			aq.find(R.id.nocolumnnumber).text(
					"一共有" + map.get("proposalnocolumnnumber") + "件提案没有配置栏目");
		}
	}

	/**
	 * position is 1 for the column-statistics response and 2 for the type-statistics response,
	 * matching the tab indexes.
	 */
	private void setPageChart(List<Map<String, String>> items, int position) {
		View view = tabViews.get(position);

		TextView total = (TextView) view.findViewById(R.id.totalView);
		TextView nocolumn = (TextView) view.findViewById(R.id.nocolumnnumber);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.columns);
		PieChart chartView = (PieChart) view.findViewById(R.id.chartView);

		// Even when the list is empty, the chart and labels still get it, so data from an earlier
		// period is replaced.
		if (items.size() == 0) {
			total.setText(getPeriodName() + "\n(共0条)");
			nocolumn.setText("一共有0件提案没有配置栏目");
			chartView.setData(items);
			ViewHelper.addLabels(container, items);
			return;
		}

		// The sum is worked out first because setPercent takes it. The chart and labels get the
		// items only after addColor and setPercent have run on them.
		int sum = model.getSum(items);
		AppConfig.addColor(items);
		model.setPercent(items, sum);
		chartView.setData(items);
		ViewHelper.addLabels(container, items);

		total.setText(getPeriodName() + "\n(共" + sum + "条)");
		// The count of proposals with no column is read from the last item of the list.
		Map<String, String> map = items.get(items.size() - 1);
		nocolumn.setText("一共有" + map.get("proposalcount") + "件提案没有配置栏目");
	}

	private String getPercent(String count) {
		// Float.parseFloat throws on null or non-numeric text, so every percent field must be
		// present in a non-empty row.
		float percent = Float.parseFloat(count);

		// Rounds to two decimals. For example, "12.345" becomes 1234.5, rounds to 1235, and
		// 1235/100 gives "12.35%".
		percent = (float) Math.round(percent * 100) / 100;
		return percent + "%";
	}

	/**
	 * All three calls use the current period's code (offset 0). Indexes 0, 1 and 2 map to the
	 * detail, column and type endpoints that OnMessageResponse checks.
	 */
	private void loadData() {
		model.getStatistic(0, AppConfig.getPeriodCode(0), false);
		model.getStatistic(1, AppConfig.getPeriodCode(0), false);
		model.getStatistic(2, AppConfig.getPeriodCode(0), false);
	}

	private String getPeriodName() {
		return AppConfig.getPeriodName(0);
	}

	private void setListener() {
		for (int i = 0; i < tabViews.size(); i++) {
			View view = tabViews.get(i);
			view.findViewById(R.id.preView).setOnClickListener(this);
			view.findViewById(R.id.nextView).setOnClickListener(this);
		}
	}

	/**
	 * For every tab, the previous and next buttons show the names of periods -1 and +1 and carry
	 * their codes in tag1. A button is hidden when there is no name for it.
	 */
	private void setButtonText() {
		for (int i = 0; i < tabViews.size(); i++) {
			String name = AppConfig.getPeriodName(-1);
			com.androidquery.AQuery aq = new com.androidquery.AQuery(
					tabViews.get(i));
			if (name != null && !name.isEmpty()) {
				aq.find(R.id.preView).visible().text(name)
						.tag(R.id.tag1, AppConfig.getPeriodCode(-1));
			} else {
				aq.find(R.id.preView).gone();
			}
			name = AppConfig.getPeriodName(1);
			if (name != null && !name.isEmpty()) {
				aq.find(R.id.nextView).visible().text(name)
						.tag(R.id.tag1, AppConfig.getPeriodCode(1));
			} else {
				aq.find(R.id.nextView).gone();
			}
		}
	}
}

/*
 * Shows one calendar year's opinion statistics as a pie chart with labels, starting from the
 * current year. loadData relabels the neighbour-year buttons and requests the range from the first
 * to the last day of that year. The two click handlers shift the year by one before reloading.
 * Each reply is summed, coloured and turned into percentages, and then the total, the labels and
 * the chart are updated.
 */
package com.michael.cpcc.activity;

import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.OpinionModel;
import com.michael.cpcc.util.ViewHelper;
import com.michael.cpcc.view.PieChart;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社情民意统计: one year's reports per subject as a pie chart with its labels, as the dashboard's
 * second chart shows this year; the buttons move to the previous or next year.
 */
@EActivity(R.layout.activity_opinion_statistics)
public class OpinionStatisticsActivity extends _Activity implements BusinessResponse {

	@ViewById
	PieChart chartView;
	@ViewById
	LinearLayout columns;

	OpinionModel model;

	/**
	 * Only the two buttons change this; for example, from a starting year Y, two taps on preView
	 * request Y-2.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);

	@AfterViews
	void onAfterViews() {
		model = new OpinionModel(this);
		model.addResponseListener(this);
		aq.find(R.id.nocolumnnumber).gone();
		loadData();
	}

	private void loadData() {
		aq.find(R.id.preView).text((year - 1) + "年");
		aq.find(R.id.nextView).text((year + 1) + "年");
		// With year Y the request covers "Y-01-01" to "Y-12-31", so each reply holds exactly one
		// calendar year.
		model.getStatistic(year + "-01-01", year + "-12-31", true);
	}

	@Click
	void preView() {
		year--;
		loadData();
	}

	@Click
	void nextView() {
		year++;
		loadData();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		List<Map<String, String>> items = XmlParseUtils.getBody(getMap(jo));
		// The sum is taken first because setPercent needs it as the divisor.
		int sum = model.getSum(items);
		// Colours are attached to the items before addLabels and setData read them.
		AppConfig.addColor(items);
		model.setPercent(items, sum);
		aq.find(R.id.totalView).text(year + "年社情民意统计\n(共" + sum + "条)");
		ViewHelper.addLabels(columns, items);
		chartView.setData(items);
	}
}

/*
 * Drives a dashboard tab that shows two pie charts, one of proposal counts for the current period
 * and one of opinion counts for the current calendar year, plus a grid of shortcuts to other
 * screens. onViewCreated binds the clicks and creates both models with this fragment as their
 * response listener. onInit then shows a spinner and fires the proposer-id and period requests.
 * The period response starts both statistics requests, so the charts always load after it. Every
 * response arrives through OnMessageResponse, which dispatches on the request URL. onClick maps
 * each tapped view to an Intent, and most targets are gated by isWeiYuan().
 */
package com.michael.cpcc.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.activity.LvzhiCreditListActivity_;
import com.michael.cpcc.activity.LvzhiListActivity_;
import com.michael.cpcc.activity.LvzhiMyListActivity_;
import com.michael.cpcc.activity.MessageListActivity_;
import com.michael.cpcc.activity.OpinionListActivity_;
import com.michael.cpcc.activity.OpinionMessageListActivity_;
import com.michael.cpcc.activity.OpinionStatisticsActivity_;
import com.michael.cpcc.activity.OpinionSubmitActivity_;
import com.michael.cpcc.activity.ProposalListActivity_;
import com.michael.cpcc.activity.ProposalStatisticsActivity_;
import com.michael.cpcc.activity.ProposalSubmitActivity_;
import com.michael.cpcc.activity.ServiceActivity_;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.OpinionModel;
import com.michael.cpcc.model.ProposalModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewHelper;
import com.michael.cpcc.view.PieChart;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tab2Fragment extends _Fragment implements BusinessResponse, View.OnClickListener {
	/**
	 * Bound to rootView in onViewCreated; it is reused later to set the two chart title texts.
	 */
	AQuery aq;

	LinearLayout cloumn1View;
	LinearLayout cloumn2View;

	PieChart chart1View;
	PieChart chart2View;

	/**
	 * Created and shown only on the first onInit, and dismissed when the opinion statistics
	 * response is handled.
	 */
	private ProgressDialog pd;
	
	/**
	 * Both models report back to this fragment, so OnMessageResponse must tell their responses
	 * apart by URL.
	 */
	ProposalModel proposalModel;
	OpinionModel opinionModel;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aq = new AQuery(rootView);
		aq.find(R.id.tab2_ta_item1).clicked(this);
		aq.find(R.id.tab2_ta_item2).clicked(this);
		aq.find(R.id.tab2_ta_item3).clicked(this);
		aq.find(R.id.tab2_ta_item4).clicked(this);
		aq.find(R.id.tab2_ta_item5).clicked(this);

		aq.find(R.id.tab2_my_item1).clicked(this);
		aq.find(R.id.tab2_my_item2).clicked(this);
		aq.find(R.id.tab2_my_item3).clicked(this);
		aq.find(R.id.tab2_my_item4).clicked(this);

		aq.find(R.id.tab2_service).clicked(this);
		aq.find(R.id.tab2_lvzhi).clicked(this);
		aq.find(R.id.tab2_kaohe).clicked(this);

		// The chart and column views are held so the statistics responses can fill them later
		// without looking them up again.
		chart1View = (PieChart) rootView.findViewById(R.id.tab2_chart1);
		chart2View = (PieChart) rootView.findViewById(R.id.tab2_chart2);

		cloumn1View = (LinearLayout) rootView.findViewById(R.id.tab2_columns1);

		cloumn2View = (LinearLayout) rootView.findViewById(R.id.tab2_columns2);

		
		// Chart taps go through the same onClick switch as the shortcut items, under the ids
		// tab2_chart1 and tab2_chart2.
		chart1View.setOnClickListener(this);
		chart2View.setOnClickListener(this);
		
		proposalModel = new ProposalModel(getActivity());
		proposalModel.addResponseListener(this);
		
		opinionModel = new OpinionModel(getActivity());
		opinionModel.addResponseListener(this);

	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tab2;
	}

	@Override
	public int getContainerViewId() {
		return R.id.container_tab2;
	}

	@Override
	public String getFragmentTag() {
		return "tab2";
	}

	@Override
	public void onInit() {
		// The isInited() guard keeps the spinner and the requests to one run. setInited(true) is
		// only called once the period response arrives, so calling onInit again before that
		// repeats both.
		if (!isInited()) {
			pd = new ProgressDialog(getActivity());
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("请稍候...");
			pd.show();
			
			// The two requests run independently; only the period response leads on to the chart
			// requests.
			proposalModel.getProposerId();
			proposalModel.getPeriod();
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Each response is turned into a map and then into a list of row maps, and every branch
		// below works on that list.
		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> items = XmlParseUtils.getBody(result);

		// URLs are compared case-insensitively against the API constants, and a URL matching none
		// of them is ignored.
		if (API.PROPOSAL_PERIOD.equalsIgnoreCase(url)) {
			// With no period entry there is no proposal chart; the opinion chart still loads.
			if (items.size() > 0) {
				// Only the first row is used. It becomes the stored period map, and index 0 of
				// that map supplies both the code sent for the proposal statistics and the name
				// used later in the chart title.
				AppConfig.setPeriodMap(items.get(0));
				AppConfig.DEFAULT_PERIODSESSION = StringUtils.toInt(
						AppConfig.getPeriodCode(0), 113);
				
				proposalModel.getStatistic(1,AppConfig.getPeriodCode(0),false);
			}
			
			// The opinion chart always covers the whole current year: for year Y the range sent is
			// Y-01-01 to Y-12-31.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			opinionModel.getStatistic(year+"-01-01", year+"-12-31", false);
			
			// After this the fragment counts as initialised, so later onInit calls do nothing.
			setInited(true);
		}else if (API.PROPOSAL_STATISTIC_COLUMN.equalsIgnoreCase(url)) {
			// The sum has to be computed first because setPercent takes it as an argument. Colours
			// and percentages are added to the same rows before the labels and the chart read
			// them.
			int sum = proposalModel.getSum(items);
			AppConfig.addColor(items);
			proposalModel.setPercent(items, sum);
			aq.find(R.id.tab2_count1).text(AppConfig.getPeriodName(0) + "提案统计(共"+sum+"条)");
			ViewHelper.addLabels(cloumn1View, items);
			chart1View.setData(items);
		} else if (API.OPINION_STATISTIC.equalsIgnoreCase(url)) {
			int sum = opinionModel.getSum(items);
			AppConfig.addColor(items);
			opinionModel.setPercent(items, sum);
			aq.find(R.id.tab2_count2).text("本年度浙江政协信息统计(共"+sum+"条)");
			ViewHelper.addLabels(cloumn2View, items);
			chart2View.setData(items);
			// The spinner closes only here, so it stays up until the opinion chart has loaded,
			// whatever the proposal chart does.
			pd.dismiss();
		}else if (API.PROPOSAL_WEIYUAN_ID.equalsIgnoreCase(url)) {
			// An empty result leaves any earlier AppContext.PROPOSER_ID in place.
			if(items.size()>0){
				AppContext.PROPOSER_ID = items.get(0).get("id");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The intent stays null when the id matches no case or when isWeiYuan() is false, and then
		// nothing is started.
		Intent intent = null;
		switch (v.getId()) {
		// The service screen and both statistics screens (the chart cases) open without the
		// isWeiYuan() check; every other case needs it.
		case R.id.tab2_service:
			intent = new Intent(getActivity(), ServiceActivity_.class);
			break;
		case R.id.tab2_lvzhi:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), LvzhiMyListActivity_.class);
			}
			break;
		case R.id.tab2_kaohe:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), LvzhiCreditListActivity_.class);
			}
			break;
		case R.id.tab2_chart1:
			intent = new Intent(getActivity(), ProposalStatisticsActivity_.class);
			break;
		case R.id.tab2_ta_item1:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), ProposalSubmitActivity_.class);
			}
			break;
		case R.id.tab2_ta_item2:
			if (isWeiYuan()) {
				// This case and tab2_ta_item5 open the same list activity and differ only in their
				// title and type extras.
				intent = new Intent(getActivity(), LvzhiListActivity_.class);
				intent.putExtra("title", "提案列表");
				intent.putExtra("type", AppConfig.TYPE_PROPOSAL_LIST);
			}
			break;
		case R.id.tab2_ta_item3:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), ProposalListActivity_.class);
			}
			break;
		case R.id.tab2_ta_item4:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), MessageListActivity_.class);
				intent.putExtra("category", 9);
				intent.putExtra("title", "消息提醒");
			}
			break;
		case R.id.tab2_ta_item5:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), LvzhiListActivity_.class);
				intent.putExtra("title", "提案反馈");
				intent.putExtra("type", AppConfig.TYPE_PROPOSAL_FEEDBACK);
			}
			break;
		case R.id.tab2_chart2:
			intent = new Intent(getActivity(), OpinionStatisticsActivity_.class);
			break;
		case R.id.tab2_my_item1:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), OpinionSubmitActivity_.class);
			}
			break;
		// This case and tab2_my_item2 open the same list. This one passes the logged-in user's id
		// as proposerId, and tab2_my_item2 passes an empty value instead.
		case R.id.tab2_my_item3:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), OpinionListActivity_.class);
				intent.putExtra("proposerId", AppContext.getUser().getId());
				intent.putExtra("title", "我的社情民意");
			}
			break;
		case R.id.tab2_my_item2:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), OpinionListActivity_.class);
				intent.putExtra("proposerId", "");
				intent.putExtra("title", "公共目录");
			}
			break;
		case R.id.tab2_my_item4:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), OpinionMessageListActivity_.class);
			}
			break;
		}
		// A single exit point starts every screen with the same right-in transition.
		if(intent!=null)
			startRightIn(intent);
	}
}

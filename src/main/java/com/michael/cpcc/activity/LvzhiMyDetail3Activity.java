/*
 * Shows a submitted resumption record loaded by the "resumptionid" extra: labelled text lines plus
 * the docstandard text. The right button opens the feedback screen for the same id. onAfterViews
 * sends the single getDetail request, and OnMessageResponse renders its reply.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.LvzhiModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lvzhi_detail3)
public class LvzhiMyDetail3Activity extends _Activity implements BusinessResponse {

	@ViewById
	TextView titleView;

	LvzhiModel model;

	private String resumptionId;

	@AfterViews
	void onAfterViews() {

		model = new LvzhiModel(this);
		model.addResponseListener(this);

		Intent intent = getIntent();
		resumptionId = intent.getStringExtra("resumptionid");

		model.getDetail(resumptionId);
	}

	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, LvzhiFeedbackActivity_.class);
		intent.putExtra("resumptionid", resumptionId);
		startRightIn(intent);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);

		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		// Only the first body row is read, and an empty body throws before any text is set. A
		// missing field shows as "null" after its label because of string concatenation.
		Map<String, String> map = items.get(0);
		titleView.setText(map.get("theme"));

		aq.find(R.id.cyname).text("提交人："
				+ map.get("cyname"));

		aq.find(R.id.dateview).text("提交时间："
				+ map.get("submittime"));

		aq.find(R.id.periodtimes).text("届次："
				+ map.get("period") + map.get("times"));

		aq.find(R.id.contentView).text("履职类型：" + map.get("resumptiontype"));

		aq.find(R.id.resultView).text(map.get("docstandard"));
	}
}

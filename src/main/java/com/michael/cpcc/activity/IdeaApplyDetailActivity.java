/*
 * Shows one submitted advice application. It requests the detail through IdeaModel using the "id"
 * extra, then fills the title, date, content and contact-method views from the first row of the
 * reply.
 */
package com.michael.cpcc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.IdeaModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_idea_applydetail)
public class IdeaApplyDetailActivity extends _Activity implements BusinessResponse {

	IdeaModel model;
	@ViewById
	TextView titleView;
	@ViewById
	TextView dateView;
	@ViewById
	TextView contentView;
	@ViewById
	TextView remarkView;

	@AfterViews
	void onAfterViews() {
		Bundle bData = getIntent().getExtras();

		this.model = new IdeaModel(this);
		this.model.addResponseListener(this);

		// Without extras no request is sent, and the views keep their layout defaults.
		if (bData != null) {
			String id = bData.getString("id");
			this.model.getApplyDetail(id);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> data = getMap(jo);
		List<Map<String, String>> blist = XmlParseUtils.getBody(data);
		// The reply is expected to hold at least one row; only the first row is used.
		Map<String, String> body_list = blist.get(0);

		titleView.setText(body_list.get("title"));
		// The raw applydate is passed through UIHelper.formatDate before display.
		dateView.setText(UIHelper.formatDate(body_list.get("applydate")));
		contentView.setText(body_list.get("advicecontent"));
		// The contact method is shown in the remark view, prefixed with the "Remark:" label.
		remarkView.setText("备注：" + body_list.get("contactway"));
	}

}

/*
 * Shows one message fetched by id. onAfterViews reads id, title and category from the launching
 * intent, sets the title and requests the detail through NewsModel. OnMessageResponse then fills
 * the title, date and content views from the first body row.
 */
package com.michael.cpcc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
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

@EActivity(R.layout.activity_message_detail)
public class MessageDetailActivity extends _Activity implements
		BusinessResponse {
	@ViewById
	TextView titleView, dateView, contentView, signView;

	Map<String, String> notice;

	NewsModel model;

	private String id;

	private String title;

	private int category;

	@AfterViews
	void onAfterViews() {
		UIHelper.setUnderline(signView);
		Bundle ib = getIntent().getExtras();

		model = new NewsModel(this);
		model.addResponseListener(this);
		id = ib.getString("id");
		title = ib.getString("title");
		category = ib.getInt("category");
		setActionBarTitle(title);
		_loadData();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> map = getMap(jo);
		List<Map<String, String>> result = XmlParseUtils.getBody(map);

		if (API.NEWS_MESSAGE_DETAIL.equalsIgnoreCase(url)) {
			// An empty body leaves all views untouched.
			if (result.size() == 0) {
				return;
			}
			notice = result.get(0);
			titleView.setText(format2Html(notice.get("bt")));
			String fssj = notice.get("fssj");
			// Category 1 takes its date from fbsj and shows filename as the content; every other
			// category uses fssj and the nr text.
			if (category == 1) {
				fssj = notice.get("fbsj");
				contentView.setText(notice.get("filename"));
			}
			// Shows the first 10 characters of the chosen date field, so that field must hold at
			// least 10 characters.
			dateView.setText(fssj.substring(0, 10));
			if (category != 1)
				contentView.setText(format2Html(notice.get("nr")));
		}
	}

	private void _loadData() {
		model.getMessageDetail(id);
	}
}

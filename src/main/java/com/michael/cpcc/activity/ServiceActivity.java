/*
 * Service hub screen: it wires fixed menu items to list screens and fills three areas from three
 * news requests sent at start. Five items open a material list and pass the code stored in their
 * tag. The other entries open a clue list or a notice list. The responses are told apart by URL,
 * and a shared counter closes the progress dialog after the third one. Each notice or news row
 * stores its id, category and template as view tags, and gotoDetail reads them back when the row
 * is tapped.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewHelper;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_service)
public class ServiceActivity extends _Activity implements BusinessResponse,
		View.OnClickListener {

	@ViewById
	TextView currentView;

	@ViewById
	LinearLayout dynamicContainer;

	@ViewById
	LinearLayout noticeContainer;

	NewsModel model;

	@AfterViews
	void onAfterViews() {
		// The tag1 code is passed unchanged as the "lx" extra in onItemClicked.
		aq.find(R.id.service_item1).tag(R.id.tag1, "U00111301")
				.clicked(this, "onItemClicked");
		aq.find(R.id.service_item2).tag(R.id.tag1, "U00111302")
				.clicked(this, "onItemClicked");
		aq.find(R.id.service_item3).tag(R.id.tag1, "U00111303")
				.clicked(this, "onItemClicked");
		aq.find(R.id.service_item4).tag(R.id.tag1, "U00111304")
				.clicked(this, "onItemClicked");
		aq.find(R.id.service_item5).tag(R.id.tag1, "U00111305")
				.clicked(this, "onItemClicked");
		aq.find(R.id.service_item6).clicked(this);
		aq.find(R.id.morenotice).clicked(this);
		aq.find(R.id.moredynamic).clicked(this);

		model = new NewsModel(this);
		model.addResponseListener(this);
		// One dialog covers all three requests. OnMessageResponse counts the replies to know when
		// to close it.
		showProgressDialog(false);
		model.getCurrent();
		model.getNpcNotice();
		model.getNpcDynamic();
	}

	public void onItemClicked(View v) {
		// The title is taken from the first child, so each tagged item must be a RelativeLayout
		// whose child 0 is a TextView.
		TextView textView = (TextView) ((RelativeLayout) v).getChildAt(0);

		Intent intent = new Intent(this, MaterialListActivity_.class);
		intent.putExtra("title", textView.getText());
		intent.putExtra("lb", "conferenceInfo");
		intent.putExtra("lx", v.getTag(R.id.tag1).toString());

		startRightIn(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.service_item6:
			intent = new Intent(this, LvzhiClueListActivity_.class);
			break;

		case R.id.morenotice:
			intent = new Intent(this, NoticeListActivity_.class);
			intent.putExtra("title", "两会通知");
			// Categories 0 and 2 match the values addItem stores in tag2 for notices and news,
			// which gotoDetail turns back into titles.
			intent.putExtra("category", 0);
			intent.putExtra("isNPC", true);
			break;

		case R.id.moredynamic:
			intent = new Intent(this, NoticeListActivity_.class);
			intent.putExtra("title", "两会动态");
			intent.putExtra("category", 2);
			intent.putExtra("isNPC", true);
			break;

		default:
			break;
		}
		if (intent != null) {
			startRightIn(intent);
		}
	}

	private int count = 0;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Counting happens before the URL check, so any three responses close the dialog, failed
		// ones included.
		count++;
		if (count == 3) {
			hideProgressDialog();
		}

		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> items = XmlParseUtils.getBody(result);

		if (url.equalsIgnoreCase(API.AGENT_CURRENT)) {
			if (items.size() > 0) {
				currentView.setText(clearHtml(items.get(0).get("content")));
				currentView.setSelected(true);
			} else {
				currentView.setText("今日暂无议程");
			}
		} else if (url.equalsIgnoreCase(API.NOTICE_LIST)) {
			addItem(items, true);
		} else {
			addItem(items, false);
		}
	}

	private void addItem(List<Map<String, String>> items,
			boolean isNotice) {
		LinearLayout container;
		if (isNotice) {
			container = noticeContainer;
		} else {
			container = dynamicContainer;
		}

		for (Map<String, String> map : items) {
			View view = UIHelper.inflater(this, R.layout.item_single_date);
			AQuery aq = new AQuery(view);

			aq.find(R.id.item_name).text(map.get("title"));
			if (isNotice) {
				// gotoDetail reads these tags back: tag2 holds the category, quit holds the
				// template (the literal 2 for news), and tag1 holds the id.
				aq.tag(R.id.tag2, 0).tag(R.id.quit, map.get("template"));
				aq.find(R.id.item_date).text(
						map.get("begintime").substring(5, 10));
			} else {
				aq.tag(R.id.tag2, 2).tag(R.id.quit, 2);
				aq.find(R.id.item_date).text(
						map.get("publishtime").substring(5, 10));
			}
			aq.tag(R.id.tag1, map.get("id")).clicked(this, "gotoDetail");
			container.addView(view);
		}
	}

	public void gotoDetail(View item) {
		// Any category other than 0 gets the news title. Both tag values are turned into strings
		// before they go into the map passed to goNoticeDetail.
		int category = Integer.parseInt(item.getTag(R.id.tag2).toString());
		String title;
		if (category == 0) {
			title = "两会通知";
		} else {
			title = "两会动态";
		}

		Map<String, String> news = new HashMap<>();
		news.put("id", item.getTag(R.id.tag1).toString());
		news.put("template", item.getTag(R.id.quit).toString());

		ViewHelper.goNoticeDetail(this, title, category, news);
	}
}

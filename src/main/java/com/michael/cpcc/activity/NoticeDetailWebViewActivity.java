/*
 * Shows one news item in a WebView: onAfterViews configures the view, then requests the item with
 * getDynamicDetail(id). OnMessageResponse puts the title and an author, source and publish-time
 * line into text views and loads the item's weburl into the WebView. The font option changes only
 * those two text views, not the page inside the WebView.
 */
package com.michael.cpcc.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.view.OptionWindow;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻
 */
@EActivity(R.layout.activity_notice_detail2)
public class NoticeDetailWebViewActivity extends _Activity implements BusinessResponse {

	@ViewById
	TextView titleView, dateView;
	@ViewById
	WebView webview;

	NewsModel model;

	@AfterViews
	void onAfterViews() {
		Bundle bundle = getIntent().getExtras();
		model = new NewsModel(this);
		model.addResponseListener(this);

		String id = bundle.getString("id");

		setActionBarTitle(bundle.getString("title"));
		
		setBtnInvisible(false);

		// Settings are applied before the request goes out, so they are in place when loadUrl
		// runs.
		configureWebView();

		model.getDynamicDetail(id);

		onOptionSelected(1);
	}

	@Override
	protected void onRightButtonClicked() {
		optionWindow.showFont(aq.find(R.id.actionbar_btnright).getView());
	}

	@Override
	public void onOptionSelected(int option) {
		titleView.setTextSize(OptionWindow.getTitleSize(option));
		dateView.setTextSize(OptionWindow.getContentSize(option));
	}

	// 处理所有消息
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> map = getMap(jo);
		// 新闻详情
		if (API.DYNAMIC_DETAIL.equalsIgnoreCase(url)) {
			List<Map<String, String>> list = XmlParseUtils.getBody(map);
			// An empty result leaves the title, date and page blank.
			if (list.size() > 0) {
				Map<String, String> mData = list.get(0);
				titleView.setText(format2Html(mData.get("title")));
				// Fields are joined with two spaces; a missing key becomes the text "null" through
				// string concatenation.
				dateView.setText(mData.get("author") + "  " + mData.get("source") + "  " + mData.get("publishtime"));
				webview.loadUrl(mData.get("weburl"));
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		WebSettings settings = webview.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		// Narrow columns with overview mode and no wide viewport fit the page to the screen width,
		// and the initial scale of 300 is 300 percent.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		// JavaScript is switched on for the loaded pages; the annotation silences the lint warning
		// for it.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webview.setInitialScale(300);

		// A WebChromeClient with no overrides, so its default behavior applies.
		webview.setWebChromeClient(new WebChromeClient() {
		});
	}

}

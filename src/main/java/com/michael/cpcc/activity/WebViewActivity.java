/*
 * Shows a web page whose title and address come from the intent extras, with JavaScript on and
 * link navigation kept inside the same view.
 */
package com.michael.cpcc.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.michael.cpcc.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * A web page (extras title and url), e.g. a survey.
 */
@EActivity(R.layout.activity_webview)
public class WebViewActivity extends _Activity {

	@ViewById
	WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void onAfterViews() {
		// getExtras returns null when the intent carries no extras, so callers must pass both
		// title and url.
		Bundle bundle = getIntent().getExtras();
		setActionBarTitle(bundle.getString("title"));

		webview.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(bundle.getString("url"));
	}
}

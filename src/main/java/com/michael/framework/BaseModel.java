/*
 * Sends form requests through the app's AQuery and gives each JSON reply to the registered
 * listeners. sendRequest copies the params, adds "xlh", optionally shows a progress dialog, and
 * posts to API.HOST plus the path. The callback closes the dialog, shows a toast for a failed
 * request, and otherwise calls every listener with the request path.
 */
package com.michael.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.protocol.API;
import com.michael.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model posts its requests to the web service and hands each reply to its listeners.
 */
public class BaseModel {

	protected Context mContext;
	protected AQuery aq;

	private List<BusinessResponse> listeners = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context);
	}

	public void addResponseListener(BusinessResponse listener) {
		// Skips duplicates, so each listener hears a reply only once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** 序列号，随请求一起发送 */
	protected String getXLH() {
		return "";
	}

	public void sendRequest(String url, Map<String, Object> params) {
		sendRequest(url, params, true);
	}

	/**
	 * POSTs params as a form to API.HOST + url; with show a progress dialog stays up until the
	 * reply comes.
	 */
	public void sendRequest(final String url, Map<String, Object> params, boolean show) {
		// Copies the map so adding "xlh" leaves the caller's map unchanged.
		Map<String, Object> form = new HashMap<String, Object>(params);
		form.put("xlh", getXLH());

		// A progress dialog needs an activity window, so an application context never gets one.
		final ProgressDialog dialog = show && mContext instanceof Activity ? ProgressDialog.show(mContext, null, "正在加载...") : null;

		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String fullUrl, JSONObject jo, AjaxStatus status) {
				// Dismissed first, whatever the outcome, so a failed reply never leaves the dialog
				// up.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null reply means the request or the JSON failed; the listeners are not called
				// then.
				if (jo == null) {
					UIHelper.showToast(mContext, "网络连接失败，请稍后重试");
					return;
				}
				// Iterates a copy, so a listener may add listeners during the dispatch without
				// breaking the loop.
				for (BusinessResponse listener : new ArrayList<BusinessResponse>(listeners)) {
					try {
						listener.OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						UIHelper.showToast(mContext, "数据解析失败");
					}
				}
			}
		};
		aq.ajax(API.HOST + url, form, JSONObject.class, callback);
	}
}

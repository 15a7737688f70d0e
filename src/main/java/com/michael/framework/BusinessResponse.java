/*
 * Callback that BaseModel invokes for each non-null reply; a JSONException thrown from it is
 * caught there and shown as a toast.
 */
package com.michael.framework;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a model's reply: url is the API constant the request was sent to.
 */
public interface BusinessResponse {

	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}

/*
 * Base screen that adds each instance to the shared ActivityManager in onCreate and removes it in
 * onDestroy, and creates its AQuery helper and option window. When content is set,
 * onContentChanged wires the action bar's back and right buttons if the layout has them. The right
 * button is routed to onRightButtonClicked for subclasses to override. It also wraps dialogs,
 * toasts, transitions, the reply-map parser, and access to the logged-in user and that user's
 * local store.
 */
package com.michael.cpcc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.im.FinalFactory;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.cpcc.view.OptionWindow;
import com.michael.framework.AQuery;
import com.michael.framework.ActivityManager;
import com.michael.soap.XmlParseUtils;
import com.michael.util.AnimUtil;
import com.michael.util.UIHelper;

import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * Base of every screen: the action bar (back, title, right button), the screen stack, dialogs
 * and the reply map.
 */
public abstract class _Activity extends Activity implements OptionWindow.OnOptionSelectedListener {

	protected AQuery aq;
	protected ActivityManager activityManager;
	protected OptionWindow optionWindow;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		activityManager = ActivityManager.getAppManager();
		// Added here and removed in onDestroy, so the manager's list follows the screens that are
		// alive.
		activityManager.addActivity(this);
		optionWindow = new OptionWindow(this);
		optionWindow.setOnOptionSelectedListener(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.actionbar_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		View right = findViewById(R.id.actionbar_btnright);
		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRightButtonClicked();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before the window goes away.
		hideProgressDialog();
		activityManager.removeActivity(this);
		super.onDestroy();
	}

	/** the tab whose page stack is shown: 0 on a screen without tabs */
	public int getFragmentIndex() {
		return 0;
	}

	/** 标题栏右侧按钮 */
	protected void onRightButtonClicked() {
	}

	@Override
	public void onOptionSelected(int position) {
	}

	public void setActionBarTitle(CharSequence title) {
		aq.find(R.id.actionbar_title).text(title);
	}

	public void setActionBarTitle(int resId) {
		aq.find(R.id.actionbar_title).text(resId);
	}

	/** false hides the right button */
	public void setBtnInvisible(boolean visible) {
		// true shows the button; false uses INVISIBLE, which keeps its space in the bar.
		aq.find(R.id.actionbar_btnright).getView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/** shows the picture resId on the right button in place of its word */
	public void setRightResource(int resId) {
		TextView right = (TextView) findViewById(R.id.actionbar_btnright);
		// The text is cleared so the background picture is the only content.
		right.setText("");
		right.setBackgroundResource(resId);
	}

	public void startRightIn(Intent intent) {
		startActivity(intent);
		// The transition is applied right after startActivity so that it affects this start.
		setTransition(1);
	}

	public void setTransition(int type) {
		AnimUtil.setTransition(this, type);
	}

	public void showToast(CharSequence text) {
		UIHelper.showToast(this, text);
	}

	public void showAlert(CharSequence message) {
		showAlert(message, null);
	}

	public void showAlert(CharSequence message, DialogInterface.OnClickListener listener) {
		// Cannot be cancelled, so only OK closes it, and listener, which may be null, runs on that
		// tap.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", listener).show();
	}

	public void showConfirm(CharSequence message, DialogInterface.OnClickListener listener) {
		// Unlike showAlert this can be cancelled; only OK runs listener, and the cancel button
		// just closes it.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
	}

	public void showProgressDialog(boolean cancelable) {
		// Any earlier dialog is dismissed first, so at most one progress dialog is tracked.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(this, null, "正在加载...", true, cancelable);
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when already hidden, so repeated calls do nothing.
		progressDialog = null;
	}

	public Map<String, Object> getMap(JSONObject jo) {
		return XmlParseUtils.getMap(jo);
	}

	public String clearHtml(String html) {
		return UIHelper.clearHtml(html);
	}

	public CharSequence format2Html(String html) {
		// A null string gives an empty text instead of reaching Html.fromHtml.
		return html == null ? "" : Html.fromHtml(html);
	}

	/** 是否是委员 */
	public boolean isWeiYuan() {
		return AppContext.getUser().IsWeiyuan();
	}

	/** the logged-in user */
	public UserInfo getUserInfo() {
		return AppContext.getUser();
	}

	/** the logged-in user's local chat store */
	public FinalDb getFinalDb() {
		// Asks the factory on every call for the current user; nothing is kept here.
		return FinalFactory.createFinalDb(this, getUserInfo());
	}

	/** whether the local store already holds the contact id */
	public boolean checkLocalFuidInfo(FinalDb finalDb, String id) {
		return finalDb.findById(id, ContactsInfo.class) != null;
	}

	/** whether the view's data was loaded: its R.id.init tag is set and not false */
	public boolean hasInited(View view) {
		Object tag = view.getTag(R.id.init);
		// A true or any non-Boolean tag counts as loaded; no tag or false does not.
		return tag != null && !Boolean.FALSE.equals(tag);
	}

	public void setInited(View view, boolean inited) {
		view.setTag(R.id.init, inited);
	}
}

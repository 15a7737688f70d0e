/*
 * Base screen for a material's detail. Once views are bound it reads "id" and "title" from the
 * intent, shows a spinner and requests the file detail. Every server reply comes back through
 * OnMessageResponse, which branches on the request URL. Four fields mirror the server's collect,
 * recommend and discussion state, and refresh() repaints the counters and icons from them.
 * Subclasses override onInit to draw the body, which runs after refresh for each detail reply.
 */
package com.michael.cpcc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class MaterialDetail_Activity extends _Activity implements
		BusinessResponse {

	@ViewById
	TextView collectView;
	@ViewById
	TextView lookView;
	@ViewById
	TextView zanView;

	NewsModel model;
	protected String fileId;
	protected ProgressDialog pd;

	/**
	 * Flags count as set only when they equal exactly 1, and any other value means not set.
	 */
	private int iscollect = 0;
	private int isrecommend = 0;

	private int recommendnumber = 0;
	private int discussnumber = 0;

	@AfterViews
	void onAfterViews() {

		// The starting intent must carry extras, because getExtras returns null otherwise and the
		// next lines would throw.
		Bundle b = getIntent().getExtras();
		model = new NewsModel(this);
		model.addResponseListener(this);

		fileId = b.getString("id");
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("请稍候...");
		pd.show();
		model.getFileDetail(fileId, false);
		setActionBarTitle(b.getString("title"));
	}

	@Click
	void lookView() {
		Intent intent = new Intent(this,
				MaterialCommentsActivity_.class);
		intent.putExtra("id", fileId);
		startRightIn(intent);
	}

	@Click
	void commentView() {
		Intent intent = new Intent(this,
				MaterialSubmitActivity_.class);
		intent.putExtra("id", fileId);
		// Request code 111 must match the check in onActivityResult, or the discussion count will
		// not be bumped.
		startActivityForResult(intent, 111);
		setTransition(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful comment raises the local count without refetching, so a count of 4 shows 5
		// at once.
		if (resultCode == RESULT_OK && requestCode == 111) {
			discussnumber++;
			refresh();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Click
	void collectView() {
		// The click only sends the request, and iscollect flips later, only when a successful
		// reply arrives.
		if (iscollect == 1) {
			model.cancelFileCollect(fileId);
		} else {
			model.addFileCollect(fileId);
		}
	}

	@Click
	void zanView() {
		// Once recommended, taps only show a toast and send no request.
		if (isrecommend == 1) {
			showToast("您已经推荐过了");
		} else {
			model.addFileZan(fileId);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> m = getMap(jo);
		List<Map<String, String>> datas = XmlParseUtils.getBody(m);
		boolean isSuccess = XmlParseUtils.isSuccess(m);
		// URLs are matched case-insensitively, and a reply for any other URL is ignored.
		if (url.equalsIgnoreCase(API.FILE_DETAIL)) {
			// The detail reply must hold at least one row, because an empty list throws
			// IndexOutOfBoundsException here.
			Map<String, String> map = datas.get(0);
			discussnumber = StringUtils.toInt(map.get("discussnumber"), 0);
			iscollect = StringUtils.toInt(map.get("iscollect"), 0);
			isrecommend = StringUtils.toInt(map.get("isrecommend"), 0);
			recommendnumber = StringUtils.toInt(map.get("recommendnumber"), 0);
			// Counters are painted before onInit so the subclass sees an already refreshed screen.
			refresh();
			onInit(map);
		} else if (url.equalsIgnoreCase(API.FILE_COLLECT_ADD)) {
			showToast(isSuccess ? "收藏成功!" : "操作失败!");
			if (isSuccess) {
				iscollect = 1;
				refresh();
			}
		} else if (url.equalsIgnoreCase(API.FILE_COLLECT_CANCEL)) {
			showToast(isSuccess ? "取消收藏成功!" : "操作失败!");
			if (isSuccess) {
				iscollect = 0;
				refresh();
			}
		} else if (url.equalsIgnoreCase(API.FILE_RECOMMEND)) {
			showToast(isSuccess ? "推荐成功!" : "操作失败!");
			if (isSuccess) {
				isrecommend = 1;
				// The recommendation count is raised locally, so a count of 7 becomes 8 without a
				// refetch.
				recommendnumber++;
				refresh();
			}
		}

	}

	protected void refresh() {
		if (iscollect == 1) {
			UIHelper.setCompoundDrawableTop(collectView,
					R.drawable.material_collect_hl);
		} else {
			UIHelper.setCompoundDrawableTop(collectView,
					R.drawable.material_collect);
		}
		// This only ever switches the zan icon to its highlighted form and leaves it alone
		// otherwise.
		if (isrecommend == 1)
			UIHelper.setCompoundDrawableLeft(zanView,
					R.drawable.material_zan_hl);
		// Numbers are turned into strings first, because TextView.setText(int) would treat them as
		// resource ids.
		lookView.setText(discussnumber+"");
		zanView.setText(recommendnumber+"");
	}

	/**
	 * This hook runs with the first detail row on each detail reply, and by default it does
	 * nothing.
	 */
	protected void onInit(Map<String, String> m) {

	}
}

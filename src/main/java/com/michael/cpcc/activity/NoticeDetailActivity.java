/*
 * Shows one notice or news item, fetched by the id, category and title in the intent extras, with
 * its title, date and HTML body; for category 1 it also drives a sign-up control. onAfterViews
 * sends the request through NewsModel, and OnMessageResponse fills the views according to the
 * response url. Tapping the sign-up text opens a confirm dialog whose OK button calls model.sign;
 * that result comes back through OnMessageResponse under NOTICE_SIGN. The notice map saved from
 * the detail response is what showDialog later reads.
 */
package com.michael.cpcc.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.view.OptionWindow;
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

/**
 * 通知
 */
@EActivity(R.layout.activity_notice_detail)
public class NoticeDetailActivity extends _Activity implements BusinessResponse, View.OnClickListener {
	@ViewById
	TextView titleView, dateView, contentView, signView;
	NewsModel model;
	private String isoverendtime = "1";// 报名是否已截止，为0时才可以报名
	private String isbeforebegintime = "0";// 报名是否还没开始，为1时就是还没开始报名
	Map<String, String> notice;
	/**
	 * Category from the intent, default 0: 2 requests dynamic detail, and 1 adds the sign-up
	 * handling to the notice response.
	 */
	private int category;
	private String id;

	@AfterViews
	void onAfterViews() {

		// Hidden until a category 1 notice response decides how to show it.
		signView.setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		model = new NewsModel(this);
		model.addResponseListener(this);

		id = bundle.getString("id");
		category = bundle.getInt("category", 0);

		setActionBarTitle(bundle.getString("title"));

		if (category == 2) {
			model.getDynamicDetail(id);
		} else {
			model.getNoticeDetail(id, true);
		}
		// Applies font option 1 as the starting text size.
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
		signView.setTextSize(OptionWindow.getContentSize(option));
		contentView.setTextSize(OptionWindow.getContentSize(option));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signView:
			String txt = signView.getText().toString();
			// The displayed text doubles as the sign-up state, so these comparisons must match
			// exactly the texts set in OnMessageResponse and after a successful sign.
			if (txt.equalsIgnoreCase("您已报名")) {
				showAlert("报名已成功，如需请假，请拨打通知中的联系电话。");
			} else if (txt.equalsIgnoreCase("我要报名")) {
				// Not yet open shows an alert; otherwise the confirm dialog opens, and the sign
				// request is only sent from its OK button.
				if (isbeforebegintime.equalsIgnoreCase("1")) {
					showAlert("未开始报名，不能进行操作");
				} else {
					showDialog();
				}
			}
			break;

		default:
			break;
		}
	}

	// 处理所有消息
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> map = getMap(jo);
		// 通知详情
		if (API.NOTICE_DETAIL.equalsIgnoreCase(url)) {
			List<Map<String, String>> list = XmlParseUtils.getBody(map);
			if (list.size() > 0) {
				notice = list.get(0);
				titleView.setText(format2Html(notice.get("title")));
				dateView.setText("发布时间：" + notice.get("begintime"));
				contentView.setText(format2Html(notice.get("content")));
			}
			// Runs only when a notice has been stored; an empty list on the first response leaves
			// notice null and the sign-up hidden.
			if (category == 1 && notice != null) {
				isoverendtime = notice.get("isoverendtime");
				isbeforebegintime = notice.get("isbeforebegintime");
				String registration = notice.get("registration");
				// Replaces the publish-time line set above with the sign-up window in red, for
				// example "活动报名时间：" + begintime + "到" + endtime.
				dateView.setText("活动报名时间：" + notice.get("begintime") + "到" + notice.get("endtime"));
				dateView.setTextColor(Color.RED);

				signView.setVisibility(View.VISIBLE);
				// Clickable sign-up needs both isoverendtime "0" and a server registration of
				// "我要报名"; the underline marks it as a link.
				if (isoverendtime.equalsIgnoreCase("0") && "我要报名".equalsIgnoreCase(registration)) {
					signView.setText("我要报名");
					UIHelper.setUnderline(signView);
					signView.setOnClickListener(this);
				} else if ("已报名".equalsIgnoreCase(registration)) {
					signView.setText("您已报名");
					signView.setOnClickListener(this);
				} else if (registration.isEmpty()) {
					signView.setVisibility(View.GONE);
				} else {
					signView.setText("我要报名");
					signView.setTextColor(Color.GRAY);
				}
			}
		}

		// 报名
		else if (API.NOTICE_SIGN.equalsIgnoreCase(url)) {
			boolean succes = XmlParseUtils.isSuccess(map);
			if (succes) {
				showAlert("报名成功");
				UIHelper.clearUnderline(signView);
				// Changing the text means the next tap shows the reminder instead of opening
				// another dialog.
				signView.setText("您已报名");
			} else {
				showAlert("报名失败！");
			}
		} else if (API.DYNAMIC_DETAIL.equalsIgnoreCase(url)) {
			List<Map<String, String>> list = XmlParseUtils.getBody(map);
			if (list.size() > 0) {
				Map<String, String> mData = list.get(0);
				titleView.setText(format2Html(mData.get("title")));
				dateView.setText(mData.get("author") + "  " + mData.get("source") + "  " + mData.get("publishtime"));
				contentView.setText(format2Html(mData.get("content")));
			}
		} else if (API.FILE_DETAIL.equalsIgnoreCase(url)) {
			List<Map<String, String>> list = XmlParseUtils.getBody(map);
			if (list.size() > 0) {
				Map<String, String> mData = list.get(0);
				// File detail responses use the keys bt, fbsj and zw for title, date and body.
				titleView.setText(format2Html(mData.get("bt")));
				dateView.setText(mData.get("fbsj"));
				contentView.setText(format2Html(mData.get("zw")));
			}
		}

	}

	// 报名对话框
	private TextView noticeNameView, noticeTimeView, noticeTitleView, noticeMsgView;
	private AlertDialog signupDialog;

	/**
	 * Shared by both dialog buttons; OK dismisses first, then sends sign with the stored notice
	 * id.
	 */
	private View.OnClickListener dialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				signupDialog.dismiss();
				break;
			case R.id.ok:
				signupDialog.dismiss();
				model.sign(id, 1);
				break;
			}
		}

	};

	private void showDialog() {
		View view = UIHelper.inflater(this, R.layout.window_notice_sinup);
		noticeNameView = (TextView) view.findViewById(R.id.notice_name);
		noticeTimeView = (TextView) view.findViewById(R.id.notice_time);
		noticeTitleView = (TextView) view.findViewById(R.id.notice_title);
		noticeMsgView = (TextView) view.findViewById(R.id.notice_msg);

		view.findViewById(R.id.cancel).setOnClickListener(dialogListener);
		view.findViewById(R.id.ok).setOnClickListener(dialogListener);

		// A new non-cancelable dialog is built on each call, so it closes only through the cancel
		// or OK button.
		signupDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();

		noticeNameView.setText(format2Html(notice.get("title")));
		noticeTimeView.setText(notice.get("begintime"));
		noticeTimeView.setVisibility(View.GONE);
		signupDialog.show();
	}

}

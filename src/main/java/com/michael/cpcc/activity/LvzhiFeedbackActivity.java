/*
 * Collects feedback text for one resumption record, identified by the "resumptionid" extra, and
 * submits it through LvzhiModel. onAfterViews creates the model and registers this activity as its
 * listener. The right-button submit and the reply handled in OnMessageResponse both depend on that
 * setup having run first.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.LvzhiModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lvzhi_feedback)
public class LvzhiFeedbackActivity extends _Activity implements BusinessResponse {

	@ViewById
	EditText contentView;

	LvzhiModel model;
	private String resumptionId;

	@AfterViews
	void onAfterViews() {
		model = new LvzhiModel(this);
		model.addResponseListener(this);

		Intent intent = getIntent();
		resumptionId = intent.getStringExtra("resumptionid");

		aq.find(R.id.contentView).tag(R.id.max, 250).tag(R.id.max_hint, "反馈内容");
	}

	@Override
	protected void onRightButtonClicked() {
		String content = contentView.getText().toString();
		// Checks run in order. Empty text shows the field's hint as the message, and over-length
		// text shows the non-empty message returned by checkMaxLength. Only text that passes both
		// checks is sent, with the keyboard hidden first.
		if (StringUtils.isEmpty(content)) {
			showToast(contentView.getHint());
		} else {
			String msg = UIHelper.checkMaxLength(contentView);
			if (!msg.isEmpty()) {
				showToast(msg);
			} else {
				UIHelper.hideSoftInputFromWindow(contentView);
				model.addFeedBack(resumptionId, content);
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		if (XmlParseUtils.isSuccess(result)) {
			// On success the dialog's button finishes this activity. On failure the screen stays
			// open with the typed text, so the user can send it again.
			showAlert("反馈成功！", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activityManager.finishActivity();
				}
			});
		} else {
			showToast("操作失败，请重试");
		}
	}
}

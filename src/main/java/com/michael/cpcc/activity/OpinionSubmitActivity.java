/*
 * A form for sending a new opinion report with a title and content. The right action-bar button
 * checks the two fields in order, alerts with the first empty field's hint, hides the keyboard and
 * sends the pair through the model. A successful reply shows an alert that closes the screen on
 * OK; a failure shows a toast and keeps the input for another try.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.OpinionModel;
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

/**
 * 报送社情民意: a title and its content, the same form as ServiceSubmitActivity.
 */
@EActivity(R.layout.activity_service_submit)
public class OpinionSubmitActivity extends _Activity implements BusinessResponse {

	@ViewById
	EditText titleView, contentView;
	OpinionModel model;

	@AfterViews
	void onAfterViews() {
		model = new OpinionModel(this);
		model.addResponseListener(this);
		setActionBarTitle("报送社情民意");
	}

	@Override
	protected void onRightButtonClicked() {
		String title = titleView.getText().toString();
		String content = contentView.getText().toString();
		if (StringUtils.isEmpty(title)) {
			// The hint text serves as the prompt, and the content is checked only once the title
			// is filled.
			showAlert(titleView.getHint());
		} else if (StringUtils.isEmpty(content)) {
			showAlert(contentView.getHint());
		} else {
			UIHelper.hideSoftInputFromWindow(contentView);
			model.add(title, content);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> result = getMap(jo);
		if (XmlParseUtils.isSuccess(result)) {
			showAlert("提交成功！", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The screen closes only when OK is tapped, since showAlert builds a dialog
					// that cannot be cancelled.
					activityManager.finishActivity();
				}
			});
		} else {
			showToast("操作失败，请重试");
		}
	}
}

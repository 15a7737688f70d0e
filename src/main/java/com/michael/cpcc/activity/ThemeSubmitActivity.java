/*
 * Collects a title and body for a new post and submits them through ThemeModel, tagged with the id
 * passed in the launching intent. The activity registers itself as the model's response listener,
 * so the server reply arrives in OnMessageResponse. On success it sets RESULT_OK and closes the
 * screen once the alert is acknowledged.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ThemeModel;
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

@EActivity(R.layout.activity_theme_submit)
public class ThemeSubmitActivity extends _Activity implements BusinessResponse {

	@ViewById
	EditText titleView;
	@ViewById
	EditText contentView;
	
	ThemeModel model;
	
	private String id;

	@AfterViews
	void onAfterViews() {
		// The id and logo url both come from intent extras, and id is forwarded unchanged to
		// addBBS.
		id = getIntent().getStringExtra("id");
		aq.find(R.id.logoView).image(getIntent().getStringExtra("url"));
		
		model = new ThemeModel(this);
		model.addResponseListener(this);
	}
	@Override
	protected void onRightButtonClicked() {
		final String title = titleView.getText().toString();
		String content = contentView.getText().toString();
		// Validation stops at the first empty field and shows that field's hint as the message, so
		// nothing is sent until both fields are filled.
		if(StringUtils.isEmpty(title)){
			showToast(titleView.getHint());
		}else if(StringUtils.isEmpty(content)){
			showToast(contentView.getHint());
		}else{
			// 隐藏软键盘
			UIHelper.hideSoftInputFromWindow(contentView);
			model.addBBS(title, content, id);
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		if(XmlParseUtils.isSuccess(result)){
			// The result is set before the alert appears, so the caller receives RESULT_OK however
			// this activity ends afterwards.
			setResult(RESULT_OK);
			showAlert("提交成功！", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activityManager.finishActivity();
				}
			});
		}else{
			showToast("操作失败，请重试");
		}
	}
}

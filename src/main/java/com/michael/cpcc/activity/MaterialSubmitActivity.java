/*
 * Lets the user write a comment on a material whose id comes from the "id" extra. The right
 * action-bar button checks that the text is not empty, hides the keyboard and sends the comment.
 * On success the screen sets RESULT_OK and shows a thank-you alert whose button finishes the
 * screen through activityManager, which lets the caller see the result.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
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

@EActivity(R.layout.activity_material_submit)
public class MaterialSubmitActivity extends _Activity implements
		BusinessResponse {

	@ViewById
	EditText textView;

	NewsModel model;
	private String id;

	@AfterViews
	void onAfterViews() {
		id = this.getIntent().getStringExtra("id");
		model = new NewsModel(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onRightButtonClicked() {
		String text = textView.getText().toString();
		// Empty text sends nothing and shows the field's hint as a toast instead.
		if (StringUtils.isEmpty(text)) {
			showToast(textView.getHint());
			return;
		} else {
			UIHelper.hideSoftInputFromWindow(textView);
			model.addFileComment(id, text);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> m = getMap(jo);

		// The URL is not checked, because addFileComment is the only request this screen makes.
		boolean isSuccess = XmlParseUtils.isSuccess(m);
		if (!isSuccess) {
			showToast("操作失败!");
		} else {
			// The result is set before the alert so it is already in place whenever the screen
			// finishes.
			this.setResult(RESULT_OK);
			showAlert("谢谢您的评论!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MaterialSubmitActivity.this.activityManager.finishActivity();
				}
			});
		}

	}

}

/*
 * Edits the profile fields that UserInfoActivity loaded into its static USER_INFO map, then saves
 * them through UserModel.updateInfo. onAfterViews prefills every field from that map and tags each
 * editable one with a maximum length and a label. Those views are then passed to
 * UIHelper.checkMaxLength when the right button is pressed. A save runs only after every field is
 * non-empty and passes that check. After a successful reply, dismissing the alert sets RESULT_OK,
 * which makes the profile screen reload.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.UserModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_info_update)
public class UserInfoUpdateActivity extends _Activity implements BusinessResponse {

	@ViewById
	TextView user_name;
	@ViewById
	EditText user_workUnit;
	@ViewById
	EditText user_post;
	@ViewById
	EditText user_mobile;
	@ViewById
	EditText user_unitTel;
	@ViewById
	EditText user_mailZip;
	@ViewById
	EditText user_mailaddress;
	
	private UserModel model;
	@AfterViews
	void onAfterViews(){
		model = new UserModel(this);
		model.addResponseListener(this);
		// Read directly from the static map, so this screen must be opened after UserInfoActivity
		// has stored a profile there; its right button checks this before launching.
		Map<String, String> map = UserInfoActivity.USER_INFO;
		aq.find(R.id.user_name).text(map.get("name"));
		// The R.id.max and R.id.max_hint tags store a per-field limit and label on each view, such
		// as 20 for the mobile field and 10 for the zip code. The same views are later handed to
		// checkMaxLength.
		aq.find(R.id.user_workUnit).text(map.get("workunit")).tag(R.id.max, 250).tag(R.id.max_hint, "工作单位");
		aq.find(R.id.user_post).text(map.get("post")).tag(R.id.max, 250).tag(R.id.max_hint, "职务");
		aq.find(R.id.user_mobile).text(map.get("mobile")).tag(R.id.max, 20).tag(R.id.max_hint, "手机");
		aq.find(R.id.user_unitTel).text(map.get("unittel")).tag(R.id.max, 50).tag(R.id.max_hint, "单位电话");
		aq.find(R.id.user_mailZip).text(map.get("mailzip")).tag(R.id.max, 10).tag(R.id.max_hint, "通讯邮编");
		aq.find(R.id.user_mailaddress).text(map.get("mailaddress")).tag(R.id.max, 100).tag(R.id.max_hint, "通讯地址");
		
	}
	
	@Override
	protected void onRightButtonClicked() {
		
		String workUnit = user_workUnit.getText().toString();
		String post = user_post.getText().toString();
		String mobile = user_mobile.getText().toString();
		String unitTel = user_unitTel.getText().toString();
		String mailZip = user_mailZip.getText().toString();
		String mailaddress = user_mailaddress.getText().toString();
		//验证
		if(StringUtils.isEmpty(workUnit)){
			showToast(user_workUnit.getHint());
		}else if(StringUtils.isEmpty(post)){
			showToast(user_post.getHint());
		}else if(StringUtils.isEmpty(mobile)){
			showToast(user_mobile.getHint());
		}else if(StringUtils.isEmpty(unitTel)){
			showToast(user_unitTel.getHint());
		}else if(StringUtils.isEmpty(mailZip)){
			showToast(user_mailZip.getHint());
		}else if(StringUtils.isEmpty(mailaddress)){
			showToast(user_mailaddress.getHint());
		}else{
			//最大长度验证
			String msg = UIHelper.checkMaxLength(user_workUnit, user_post, user_mobile, user_unitTel, user_mailZip, user_mailaddress);
			// An empty message means every field passed the length check. Anything else is shown
			// as a toast and the save is skipped.
			if(!msg.isEmpty()){
				showToast(msg);
			}else{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("workUnit", workUnit);
				params.put("post", post);
				params.put("mobile", mobile);
				params.put("unitTel", unitTel);
				params.put("mailZip", mailZip);
				params.put("mailaddress", mailaddress);
				// The name comes from the read-only TextView, so it is sent back exactly as loaded
				// rather than edited.
				params.put("name", user_name.getText().toString());
				
				model.updateInfo(params);
			}
			
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		
		if(!XmlParseUtils.isSuccess(result)){
			showToast("保存失败,请重试");
		}else{
			showAlert("保存成功", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					setResult(RESULT_OK);
					activityManager.finishActivity();
				}
			});
		}
	}
}

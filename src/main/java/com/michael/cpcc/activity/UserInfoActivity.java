/*
 * Loads the signed-in user's profile through UserModel.getMyInfo and fills the read-only fields
 * from the first row of the reply body. That row is also kept in the static USER_INFO, which
 * UserInfoUpdateActivity reads to prefill its form, so the edit screen depends on a successful
 * load here. When an edit returns RESULT_OK under request code 111, the profile is fetched again,
 * which refreshes both the screen and USER_INFO.
 */
package com.michael.cpcc.activity;

import android.content.Intent;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.UserModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends _Activity implements BusinessResponse {

	private UserModel model;
	
	public static Map<String, String> USER_INFO;
	public static Map<String, Object> USER_INFO_UPDATE;
	@AfterViews
	void onAfterViews(){
		model = new UserModel(this);
		model.addResponseListener(this);
		model.getMyInfo();
	}
	@Override
	protected void onRightButtonClicked() {
		
		// Editing is blocked until a profile has loaded. It is also blocked while "audit" is "0",
		// the state the toast describes as awaiting approval.
		if(USER_INFO == null){
			showToast("无法获取个人信息");
		}else{
			String audit = USER_INFO.get("audit");
			if("0".equalsIgnoreCase(audit)){
				showToast("个人信息正在审批中，不能修改");
			}else{
				Intent intent = new Intent(UserInfoActivity.this, UserInfoUpdateActivity_.class);
				startActivityForResult(intent, 111);
				setTransition(1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode == RESULT_OK && requestCode == 111){
			model.getMyInfo();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo); 
		List<Map<String, String>> data = XmlParseUtils.getBody(result);
		// Only the first row is used, and a failed reply or empty body leaves USER_INFO as it was.
		if(XmlParseUtils.isSuccess(result) && data.size()!=0){
			Map<String, String> map = data.get(0);
			USER_INFO = map;
			aq.find(R.id.user_name).text(map.get("name"));
			aq.find(R.id.user_workUnit).text(map.get("workunit"));
			aq.find(R.id.user_post).text(map.get("post"));
			aq.find(R.id.user_mobile).text(map.get("mobile"));
			aq.find(R.id.user_unitTel).text(map.get("unittel"));
			aq.find(R.id.user_mailZip).text(map.get("mailzip"));
			aq.find(R.id.user_mailaddress).text(map.get("mailaddress"));
			
		}else{
			showToast("无法获取个人信息");
		}
	}
}

/*
 * Resets a forgotten password in three server round trips, all answered in OnMessageResponse and
 * told apart by url. btnCode sends the name and mobile for checking. A matching reply stores
 * userid and at once asks for a code to be sent to that mobile, and the reply to that request
 * stores the code. btnSubmit goes ahead only after a code has arrived and the typed code equals
 * it, then sends the MD5 of the new password for userid.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.UserModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.MD5;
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

/**
 * 忘记密码: the name and mobile are checked, a code is sent to the mobile, and with that code a new
 * password is set.
 */
@EActivity(R.layout.activity_user_pwd_get)
public class UserPwdGetActivity extends _Activity implements BusinessResponse {

	@ViewById
	EditText nameView;
	@ViewById
	EditText mobileView;
	@ViewById
	EditText codeView;
	@ViewById
	EditText pwdView;

	private UserModel model;
	/** the user whose name and mobile matched */
	private String userid;
	/** the code that was sent */
	private String code;

	@AfterViews
	void onAfterViews() {
		model = new UserModel(this);
		model.addResponseListener(this);
	}

	@Click
	void btnCode() {
		String name = nameView.getText().toString();
		String mobile = mobileView.getText().toString();
		if (StringUtils.isEmpty(name)) {
			showToast(nameView.getHint());
		} else if (StringUtils.isEmpty(mobile)) {
			showToast(mobileView.getHint());
		} else {
			UIHelper.hideSoftInputFromWindow(this);
			// The code request is not sent here; it follows from the check reply, so a name and
			// mobile that do not match never trigger it.
			model.checkMobile(name, mobile);
		}
	}

	@Click
	void btnSubmit() {
		String inputCode = codeView.getText().toString();
		String pwd = pwdView.getText().toString();
		// code stays null until the code reply arrives, so a submit made before that stops here.
		if (code == null) {
			showToast("请先获取验证码");
		} else if (StringUtils.isEmpty(inputCode)) {
			showToast(codeView.getHint());
		} else if (!inputCode.equals(code)) {
			showToast("验证码错误");
		} else if (StringUtils.isEmpty(pwd)) {
			showToast(pwdView.getHint());
		} else {
			UIHelper.hideSoftInputFromWindow(this);
			// The password is sent as its MD5 digest, not as typed.
			model.updatePwd(userid, MD5.getInstance().getMD5(pwd));
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> data = XmlParseUtils.getBody(result);
		// && binds tighter than ||, so any failure shows the server message, and an empty body
		// counts as a failure except for the reset reply, which needs no rows.
		if (!XmlParseUtils.isSuccess(result) || data.size() == 0 && !API.USER_PWD_RESET.equals(url)) {
			showToast(XmlParseUtils.getMessage(result));
		} else if (API.USER_CHECK_MOBILE.equals(url)) {
			userid = data.get(0).get("id");
			// Reads the mobile field again for the code request; userid is stored first, so the
			// later reset applies to the checked user.
			model.sendCode(mobileView.getText().toString());
		} else if (API.USER_CODE.equals(url)) {
			code = data.get(0).get("code");
			showToast("验证码已发送");
		} else {
			showAlert("密码重置成功，请重新登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activityManager.finishActivity();
				}
			});
		}
	}
}

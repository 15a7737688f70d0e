/*
 * Changes the logged-in user's password. The right button checks the old password by comparing its
 * MD5 with the stored user's password. It then requires a non-empty new password, typed the same
 * twice, before sending that password's MD5 for the user's id. A successful reply also saves the
 * new MD5 in preferences and closes the screen after the alert.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.cpcc.model.UserModel;
import com.michael.cpcc.util.MD5;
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
 * 密码修改: the old password, then the new one twice.
 */
@EActivity(R.layout.activity_user_pwd_update)
public class UserPwdUpdateActivity extends _Activity implements BusinessResponse {

	@ViewById
	EditText oldPwdView;
	@ViewById
	EditText newPwdView;
	@ViewById
	EditText confirmPwdView;

	private UserModel model;

	@AfterViews
	void onAfterViews() {
		model = new UserModel(this);
		model.addResponseListener(this);
	}

	@Override
	protected void onRightButtonClicked() {
		String oldPwd = oldPwdView.getText().toString();
		String newPwd = newPwdView.getText().toString();
		String confirmPwd = confirmPwdView.getText().toString();
		if (StringUtils.isEmpty(oldPwd)) {
			showToast(oldPwdView.getHint());
		} else if (!MD5.getInstance().getMD5(oldPwd).equals(AppContext.getUser().getPassword())) {
			showToast("原密码输入错误");
		} else if (StringUtils.isEmpty(newPwd)) {
			showToast(newPwdView.getHint());
		} else if (!newPwd.equals(confirmPwd)) {
			showToast("两次输入的新密码不一致");
		} else {
			UIHelper.hideSoftInputFromWindow(this);
			model.updatePwd(AppContext.getUser().getId(), MD5.getInstance().getMD5(newPwd));
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> result = getMap(jo);
		if (!XmlParseUtils.isSuccess(result)) {
			showToast("修改失败,请重试");
		} else {
			// The MD5 saved in preferences is computed again from the new-password field when the
			// reply arrives.
			PreferencesUtils.setPwd(this, MD5.getInstance().getMD5(newPwdView.getText().toString()));
			showAlert("密码修改成功", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activityManager.finishActivity();
				}
			});
		}
	}
}

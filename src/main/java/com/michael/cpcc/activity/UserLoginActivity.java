/*
 * Signs a user in with account and password after stopping SnsService, so no earlier session keeps
 * running. The password is sent as an MD5 digest through UserModel.login, and the reply's
 * returnnum decides the outcome. On success the user is stored in preferences and in
 * UserInfoCache. When returnnum is 2, a non-cancelable dialog asks for a new password. This
 * activity is both that dialog's click listener and the listener for the updatePwd reply. Both
 * paths end in gotoMain, which opens pattern-lock setup first when no pattern is saved and setup
 * has not been skipped.
 */
package com.michael.cpcc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.im.UserInfoCache;
import com.im.service.SnsService;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.cpcc.model.UserModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;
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

@EActivity(R.layout.activity_user_login)
public class UserLoginActivity extends _Activity implements BusinessResponse, View.OnClickListener {

	@ViewById
	EditText accountView;
	@ViewById
	EditText passwordView;
	@ViewById
	CheckBox rememberView;
	@ViewById
	TextView messageView;
	@ViewById
	TextView forgotView;
	
	private UserModel model;
	
	private CheckBox resetChkView;
	private EditText resetPwdView;
	private TextView resetMessageView;
	private AlertDialog resetDialog;
	
	/**
	 * Set only when "remember me" was on; getPwd compares the typed text against its stored
	 * digest.
	 */
	private UserInfo cacheUser;
	
	@AfterViews
	void onAfterViews(){
		//退出IM
		try{
			Intent intent = new Intent(getBaseContext(), SnsService.class);
			
			stopService(intent);
		}catch(Exception e){
		}
		
		model = new UserModel(this);
		model.addResponseListener(this);
		
		// The fields are filled with the remembered digest rather than plain text, so getPwd must
		// recognize it and not hash it again.
		if(PreferencesUtils.getRememberMe(this)){
			cacheUser = PreferencesUtils.getUser(this);
			accountView.setText(cacheUser.getLoginname());
			passwordView.setText(cacheUser.getPassword());
		}
		
		// The box starts checked whatever was saved, so remembering stays on unless the user
		// clears it before logging in.
		rememberView.setChecked(true);
		messageView.setVisibility(View.GONE);
		
		UIHelper.setUnderline(forgotView);//忘记密码
	}
	
	@Click
	void btnLogin(){
		
		String username = accountView.getText().toString();
		String password = passwordView.getText().toString();
		if(StringUtils.isEmpty(username)){
			setError(accountView.getHint());
		}else if(StringUtils.isEmpty(password)){
			setError(passwordView.getHint());
		}else{
			// 隐藏软键盘
			UIHelper.hideSoftInputFromWindow(this);
			String pwd = getPwd(password);
			
			model.login(username, pwd);
		}
	}
	
	@Click
	void forgotView(){
		
		Intent intent = new Intent(this, UserPwdGetActivity_.class);
		startRightIn(intent);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		
		// Any reply whose url is not the login API is treated as the reset-password reply sent
		// from onClick.
		if(url.equalsIgnoreCase(API.USER_LOGIN)){
			processLogin(result);
		}else{
			if(!XmlParseUtils.isSuccess(result)){
				setResetError(XmlParseUtils.getMessage(result));
			}else{
				//重置成功
				UIHelper.showToast(this, "操作成功");
				//更新缓存密码
				UserInfo user = AppContext.getUser();
				// The new plain-text password is read again from the still-open dialog and hashed,
				// matching the digest sent to updatePwd.
				user.setPassword(MD5.getInstance().getMD5(resetPwdView.getText().toString()));
				PreferencesUtils.setUser(this, user);
				resetDialog.dismiss();
				gotoMain();
			}
		}
	}
	
	private void processLogin(Map<String, Object> result) {
		
		if(!XmlParseUtils.isSuccess(result)){
			setError(XmlParseUtils.getMessage(result));
		}else{
			List<Map<String, String>> data = XmlParseUtils.getBody(result);
			if(data == null || data.size() == 0){
				setError("用户名或密码错误");
				return;
			}
			Map<String, String> map = data.get(0);
			
			// 1 is the fallback passed to toInt. A value of 0 reports a duplicate name and 1 a
			// wrong username or password. Any other value, such as 2 or 3, logs the user in.
			int num = StringUtils.toInt(map.get("returnnum"), 1);
			if(num == 0){
				setError("存在重名，请更改登录方式");
			}else if(num == 1){
				setError("用户名或密码错误");
			}else{
				UserInfo user = new UserInfo();
				user.setId(map.get("id"));
				user.setUsername(map.get("name"));
				user.setLoginname(accountView.getText().toString());
				user.setCppccunitorg(map.get("cppccunitorg"));
				// Goes through getPwd as well, so a typed password is stored as its digest and a
				// prefilled one is kept unchanged.
				user.setPassword(getPwd(passwordView.getText().toString()));
				user.setKeyid(map.get("keyid"));
				user.setDeptcategory(map.get("deptcategory"));
				user.setOrgid(map.get("orgid"));
				
				// 保存登录信息
				PreferencesUtils.setRememberMe(this, rememberView.isChecked());
				PreferencesUtils.setUser(this, user);
				
				//缓存用户信息
				UserInfoCache cache = new UserInfoCache(getBaseContext());
				cache.cacheUserInfo(user);
				
				if(num == 2){ //密码需要重置
					showDialog();
				}else{
					gotoMain();
				}
			}
			
		}
	}

	private void gotoMain(){
		//未设置手势密码且未选择忽略时，先进入手势密码设置页面
		String lock = PreferencesUtils.getPatternLock(this);
		Intent intent;
		
		if(StringUtils.isEmpty(lock) && !PreferencesUtils.isPatternIgnore(this)){
			intent = new Intent(this, UserPatternSetActivity_.class);
			intent.putExtra("login", true);
		}else{
			intent= new Intent(this, MainActivity_.class);
		}
		activityManager.finishActivity();
		startRightIn(intent);
	}
	/** 密码的md5；记住的密码保存的已是md5，原样使用 */
	private String getPwd(String password){
		// Example: for a remembered user the field is prefilled with the stored digest. Leaving it
		// untouched makes password equal cacheUser.getPassword(), so it is returned as is. Typing
		// any other text yields that text's MD5 digest instead.
		if(cacheUser != null && password.equals(cacheUser.getPassword())){
			return password;
		}
		return MD5.getInstance().getMD5(password);
	}
	private void setError(CharSequence msg){
		
		messageView.setText(msg);
		messageView.setVisibility(View.VISIBLE);
	}
	
	private void showDialog(){
		
		View view = UIHelper.inflater(this, R.layout.window_user_resetpwd);
		resetPwdView = (EditText) view.findViewById(R.id.newpwd);
		resetChkView = (CheckBox) view.findViewById(R.id.chkpwd);
		resetMessageView = (TextView) view.findViewById(R.id.messageView);
		
		resetMessageView.setVisibility(View.INVISIBLE);
		UIHelper.setTooglePwdVisible(resetChkView, resetPwdView);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.ok).setOnClickListener(this);
		
		//显示dialog
		resetDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
		resetDialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			resetDialog.dismiss();
			// Cancelling skips the reset but still continues into the app with the existing
			// password.
			gotoMain();
			break;
		case R.id.ok:
			String password = resetPwdView.getText().toString();
			
			if(StringUtils.isEmpty(password)){
				setResetError(resetPwdView.getHint());
			}else{
				// 隐藏软键盘
				UIHelper.hideSoftInputFromWindow(resetPwdView);
				//md5
				String pwd = MD5.getInstance().getMD5(password);
				String userid = AppContext.getUser().getId();
				
				model.updatePwd(userid, pwd);
			}
			break;
		default:
			break;
		}
	}
	private void setResetError(CharSequence msg){
		
		resetMessageView.setText(msg);
		resetMessageView.setVisibility(View.VISIBLE);
	}
}

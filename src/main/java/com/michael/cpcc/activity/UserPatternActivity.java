/*
 * Unlocks the app with the saved lock pattern for a user whose credentials are already stored in
 * preferences. Each drawn pattern is compared with the saved one. On a match, the stored login
 * name and password digest are sent again through UserModel.login, and the reply decides whether
 * the main screen opens or the login form takes over. Up to MAX_COUNT attempts are allowed.
 * Running out of attempts or using the forget link clears the saved pattern before leaving; the
 * other-account link keeps it.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.cpcc.model.UserModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;
import com.michael.widget.LockPatternView;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_pattern)
public class UserPatternActivity extends _Activity implements BusinessResponse, LockPatternView.OnPatternListener {

	@ViewById
	ImageView profileView;
	@ViewById
	TextView nameView;
	@ViewById
	LockPatternView lockPatternView;
	@ViewById
	TextView messageView;
	
	@ViewById
	TextView forgetView;
	@ViewById
	TextView otherView;
	
	private UserModel model;
	
	private List<LockPatternView.Cell> lockPattern; //保存的密码信息
	
	private static final int MAX_COUNT = 5;
	private int tryCount;
	
	@AfterViews
	void onAfterViews(){
		// 设置下换线
		UIHelper.setUnderline(forgetView);
		UIHelper.setUnderline(otherView);
		//获取保存的密码信息
		UserInfo user = PreferencesUtils.getUser(this);
		String lock = PreferencesUtils.getPatternLock(this);

		nameView.setText(user.getUsername());
		// The saved string is turned back into a cell list once here, so each attempt needs only a
		// list equality check.
		lockPattern = LockPatternView.stringToPattern(lock);
		lockPatternView.setOnPatternListener(this);
		messageView.setVisibility(View.INVISIBLE);
		
		model = new UserModel(this);
		model.addResponseListener(this);
	}
	@Click
	void forgetView(){
		gotoLogin(true);
	}
	
	@Click
	void otherView(){
		gotoLogin(false);
	}
	
	private void setError(CharSequence msg){
		
		messageView.setText(msg);
		messageView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPatternStart() {
		
	}
	@Override
	public void onPatternCleared() {
		
	}
	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		
	}
	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		
		// Every detected pattern counts as an attempt, whether it matches or not.
		tryCount++;
		
		if(pattern.equals(lockPattern)){ //已登陆，需要再次获取 return num
			UserInfo user = PreferencesUtils.getUser(this);
			String username = user.getLoginname();
			String password = user.getPassword();
			model.login(username, password);
			
		}else{
			// With MAX_COUNT 5, the first wrong pattern gives tryCount 1 and the message shows 4
			// left. The fifth attempt reaches 5 and goes to the login form with the pattern
			// cleared.
			if(tryCount == MAX_COUNT){
				gotoLogin(true);
			}else{
				setError(String.format("密码错误，还可输入%1$d次", MAX_COUNT-tryCount));
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			}
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		
		// Only login replies are handled here; replies for any other url are ignored.
		if(url.equalsIgnoreCase(API.USER_LOGIN)){
			processLogin(result);
		}
	}
	
	private void processLogin(Map<String, Object> result) {
		
		if(!XmlParseUtils.isSuccess(result)){
			showToast(XmlParseUtils.getMessage(result));
		}else{
			List<Map<String, String>> data = XmlParseUtils.getBody(result);
			if(data == null || data.size() == 0){
				showToast("用户名或密码错误");
				
				gotoLogin(false);
				return;
			}
			Map<String, String> map = data.get(0);
			
			// The returnnum values match the login screen. Both 0 (duplicate name) and 1 (wrong
			// credentials) send the user to the login form without clearing the pattern. Any other
			// value opens the main screen.
			int num = StringUtils.toInt(map.get("returnnum"), 1);
			if(num == 0){
				showToast("存在重名，请更改登录方式");
				gotoLogin(false);
			}else if(num == 1){
				showToast("用户名或密码错误");
				gotoLogin(false);
			}else{
				//登录成功进入主页
				Intent intent = new Intent(this, MainActivity_.class);
				activityManager.finishActivity();
				startRightIn(intent);
			}
			
		}
	}
	
	private void gotoLogin(boolean clear){
		if(clear){
			// An empty string is stored, so UserLoginActivity's gotoMain sees no pattern and
			// offers setup again unless the user chose to ignore it.
			PreferencesUtils.setPatternLock(this, "");
		}
		Intent intent = new Intent(this, UserLoginActivity_.class);
		activityManager.finishActivity();
		startRightIn(intent);
	}
}

/*
 * Shows a fixed five-row settings menu and acts on each tap by its row index: change password,
 * reset the gesture password after a password check, clear caches, check the version, or log out.
 * UserModel reports the version check through OnMessageResponse. InputDialog hands the entered
 * password to onFinish. The order of rows in _loadData must match the case numbers in onItemClick,
 * because the switch dispatches on position alone.
 */
package com.michael.cpcc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.model.UserModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.MD5;
import com.michael.cpcc.util.ViewHelper;
import com.michael.cpcc.view.InputDialog;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends _Activity implements AdapterView.OnItemClickListener, InputDialog.OnInputDialogListener, BusinessResponse{
	
	@ViewById ListView listview;
	@ViewById TextView versionName;
	MyAdapter mAdapter;
    /**
     * Built on the first tap of row 1 and reused for later taps, so its listener is attached only
     * once.
     */
    private InputDialog validDialog;
    private UserModel model;
	
	@AfterViews void onAfterViews() {
		model = new UserModel(this);
		model.addResponseListener(this);
		
		listview.setOnItemClickListener(this);
		
		versionName.setText(ViewHelper.getVersionName(this));
		_loadData();
	}
	
	private void _loadData(){
		// The 3 is only the starting capacity; the list grows to hold all five entries.
		List<String> list = new ArrayList<String>(3);
		list.add("密码修改");
		list.add("手势密码重置");
		list.add("清除缓存");
		list.add("检测版本");
		list.add("注销当前账号");
		
		mAdapter = new MyAdapter(this, list);
		listview.setAdapter(mAdapter);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> result = getMap(jo);
		// The body is parsed for every reply before the URL is checked, so a reply to another
		// request is parsed and then ignored.
		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		if(API.SYSTEM_VERSION.equalsIgnoreCase(url)){
			// Both a success flag and at least one body item are needed; the first item is the
			// version record passed on to checkAppUpdate.
			if(XmlParseUtils.isSuccess(result) &&items.size()!=0){
				ViewHelper.checkAppUpdate(this, items.get(0), false);
			}else{
				showToast("无法获取版本信息");
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// intent stays null for rows 1 to 3, which act in place; only rows 0 and 4 open a new
		// screen through the shared call at the end.
		Intent intent = null;
		switch(position){
		case 0:
			intent = new Intent(this, UserPwdUpdateActivity_.class);
			break;
		case 1:
			if(validDialog ==null){
				validDialog = new InputDialog(this,R.layout.window_user_valid);
				validDialog.setOnInputDialogListener(this);
			}
			String name = AppContext.getUser().getUsername();
			validDialog.show("用户名："+name);
			break;
		case 2:
			// The image cache, the AQuery cache directory and the PDF files are cleared one after
			// another inside this handler, between showing and hiding the progress dialog.
			showProgressDialog(false);
			BitmapAjaxCallback.clearCache();
			File cacheDir=AQUtility.getCacheDir(this);
			AQUtility.cleanCache(cacheDir,0,0);
			API.DeletePdfFiles();
			hideProgressDialog();
			showToast("成功清除缓存");
			break;
		case 3:
			model.getAppVersion(true);
			break;
		case 4:
			// Every activity tracked by activityManager is closed first, then the login screen is
			// started from here.
			activityManager.finishAllActivity();
			intent = new Intent(this, UserLoginActivity_.class);
			break;
		}
		if(intent!=null){
			startRightIn(intent);
		}
	}
	
	@Override
	public void onFinish(AlertDialog dialog, EditText input) {
		String pwd = input.getText().toString();
		if(StringUtils.isEmpty(pwd)){
			showToast(input.getHint());
		}else if(!MD5.getInstance().getMD5(pwd).equals(AppContext.getUser().getPassword())){
			showToast("密码输入错误");
		}else{
			UIHelper.hideSoftInputFromWindow(input);
			// The dialog closes only on a match; empty or wrong input leaves it open with a toast.
			dialog.dismiss();
			Intent intent = new Intent(this, UserPatternSetActivity_.class);
			startRightIn(intent);
		}

	}
	
	/**
	 * Each row shows its label string in item_single, and recycled row views are reused instead of
	 * being inflated again.
	 */
	private class MyAdapter extends GenericAdapter<String> {
		
		public MyAdapter(Context context, List<String> list) {
			super(context, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createListItemView(R.layout.item_single, parent);
			}
			
			String data = getItem(position);

			AQuery aq = new AQuery(convertView);
			
			aq.find(R.id.item_name).text(data);

			return convertView;
	    }
	}
}

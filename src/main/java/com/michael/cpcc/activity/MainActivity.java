/*
 * Hosts five tabs in a TabHost, each backed by a fragment stack kept in FManager. It also starts
 * the messaging service and checks for a newer app version. onAfterViews caches the current user,
 * restarts SnsService, builds the tabs and registers one fragment for each tab index 0 to 4. It
 * then checks the first tab button, whose change handler switches the TabHost and initialises that
 * tab's top fragment. The back key pops the current tab's stack before the default handling, and a
 * successful version reply goes to ViewHelper.checkAppUpdate.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.androidquery.callback.AjaxStatus;
import com.im.UserInfoCache;
import com.im.service.SnsService;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.fragment.Tab1Fragment;
import com.michael.cpcc.fragment.Tab2Fragment;
import com.michael.cpcc.fragment.Tab3Fragment;
import com.michael.cpcc.fragment.Tab4Fragment;
import com.michael.cpcc.fragment.Tab5Fragment;
import com.michael.cpcc.model.UserModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewHelper;
import com.michael.fragment.BaseFragment;
import com.michael.fragment.FManager;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.DateUtils;
import com.michael.util.PreferencesUtils;
import com.michael.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends _Activity implements BusinessResponse
{

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first pops within the current tab's own fragment stack; only when that stack cannot
		// go back does the activity's default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			int tabIndex = tabHost.getCurrentTab();
			if (FManager.canGoBack(tabIndex))
			{
				FManager.goBack(tabIndex);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopService(new Intent(this, SnsService.class));
	}
	UserModel model;
	@AfterViews
	void onAfterViews()
	{
		model = new UserModel(this);
		model.addResponseListener(this);
		// 用户信息本地缓存
		UserInfoCache userInfoCache = new UserInfoCache(this);
		userInfoCache.cacheUserInfo(AppContext.getUser());
		try
		{
			// Any running SnsService is stopped before a fresh start further down; a failure here
			// is swallowed so startup goes on.
			stopService(new Intent(getBaseContext(), SnsService.class));
		}
		catch (Exception e)
		{
		}
		// Tabs must exist before tab1 is checked below, because tabGroupChanged calls
		// tabHost.setCurrentTab.
		setupTabs();
		// 注册Activity
		FManager.registerActivity(this);

		BaseFragment fragment;
		// The loop index is the tab index used by FManager and by the TabHost order; getFragment
		// maps 0 to 3 to their own classes and anything else to Tab5Fragment.
		for (int i = 0; i < 5; i++)
		{
			fragment = getFragment(i);
			FManager.add(i, fragment);
		}
		// Checking the button fires tabGroupChanged if it was not already checked, which shows tab
		// 0 and calls onInit on its fragment.
		aq.find(R.id.tab1).checked(true);
		
		startService(new Intent(getBaseContext(), SnsService.class));
		// The version check runs when no check_date is stored, or when the current date is later
		// than the stored one.
		String checkDate = PreferencesUtils.getString(this, "check_date");
		if (checkDate.isEmpty())
		{
			model.getAppVersion(false);
		}
		else
		{
			Date date1 = DateUtils.stringToDateTime(checkDate);
			Date date2 = DateUtils.stringToDateTime(DateUtils.getCurrentDate());
			if (date2.getTime() > date1.getTime())
			{
				model.getAppVersion(false);
			}
		}
	}
	

	@CheckedChange({R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5})
	void tabGroupChanged(CompoundButton cb, boolean isChecked)
	{
		// Switching tabs also unchecks the old button; that event is ignored, so each switch is
		// handled once.
		if (!isChecked)
			return;

		// Each button's tag holds its tab index as text, and it must match the FManager and
		// TabHost indexes.
		int id = StringUtils.toInt(cb.getTag());
		if (FManager.hasAdded(id))
		{
			tabHost.setCurrentTab(id);
			FManager.getTopFragment(id).onInit();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		Map<String, Object> map = getMap(jo);
		List<Map<String, String>> list = XmlParseUtils.getBody(map);

		// Only a successful version reply with at least one row triggers the update check; replies
		// for other URLs are ignored.
		if (API.SYSTEM_VERSION.equalsIgnoreCase(url) && XmlParseUtils.isSuccess(map))
		{
			if (list.size() > 0)
			{
				ViewHelper.checkAppUpdate(MainActivity.this, list.get(0), true);
			}
		}
	}

	@ViewById
	TabHost tabHost;

	@Override
	public int getFragmentIndex()
	{
		// Falls back to tab 0 while the TabHost has not yet been bound.
		return tabHost != null ? tabHost.getCurrentTab() : 0;
	}

	private void setupTabs()
	{
		tabHost.setup();
		tabHost.addTab(getNewTabSpec("tab1", R.id.container_tab1));
		tabHost.addTab(getNewTabSpec("tab2", R.id.container_tab2));
		tabHost.addTab(getNewTabSpec("tab3", R.id.container_tab3));
		tabHost.addTab(getNewTabSpec("tab4", R.id.container_tab4));
		tabHost.addTab(getNewTabSpec("tab5", R.id.container_tab5));
	}

	private TabSpec getNewTabSpec(String label, int contentId)
	{
		TabSpec ts = tabHost.newTabSpec(label);
		ts.setIndicator(label);
		ts.setContent(contentId);
		return ts;
	}

	private BaseFragment getFragment(int tabIndex)
	{
		BaseFragment f;
		switch (tabIndex)
		{
		case 0:
			f = new Tab1Fragment();
			break;
		case 1:
			f = new Tab2Fragment();
			break;
		case 2:
			f = new Tab3Fragment();
			break;
		case 3:
			f = new Tab4Fragment();
			break;
		default:
			f = new Tab5Fragment();
			break;
		}
		return f;
	}




}

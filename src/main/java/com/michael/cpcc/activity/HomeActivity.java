/*
 * Home menu that shows the logged-in user's name and sends each of six items and an exit button to
 * one click handler. onClick builds an intent for the chosen item and starts it at the end with
 * the slide-in transition. Items 1 and 5 open only when isWeiYuan() returns true, and item 6 only
 * shows a toast. Exit finishes all managed activities and then opens the login screen.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bing.friendplace.FriendPlaceActivity;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.framework.AQuery;
import com.michael.framework.ActivityManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class HomeActivity extends _Activity implements View.OnClickListener {

	@ViewById
	TextView userName;

	@AfterViews
	void onAfterViews() {
		// getUser() must already hold the logged-in user when this screen opens.
		userName.setText(AppContext.getUser().getUsername());

		// All seven views share this activity as their listener, and onClick tells them apart by
		// view id.
		aq.find(R.id.home_item1).clicked(this);
		aq.find(R.id.home_item2).clicked(this);
		aq.find(R.id.home_item3).clicked(this);
		aq.find(R.id.home_item4).clicked(this);
		aq.find(R.id.home_item5).clicked(this);
		aq.find(R.id.home_item6).clicked(this);
		aq.find(R.id.btnExit).clicked(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.home_item1:
			// When isWeiYuan() is false the intent stays null, so the tap does nothing.
			if (isWeiYuan()) {
				intent = new Intent(this, LvzhiMyListActivity_.class);
			}
			break;
		case R.id.home_item2:
			intent = new Intent(this, MessageActivity_.class);
			break;
		case R.id.home_item3:
			intent = new Intent(this, FriendPlaceActivity.class);
			break;
		case R.id.home_item4:
			intent = new Intent(this, MaterialListActivity_.class);
			// The material list is reused as the favourites list: type 1 with empty lb and lx
			// filters.
			intent.putExtra("title", "我的收藏");
			intent.putExtra("type", 1);
			intent.putExtra("lb", "");
			intent.putExtra("lx", "");
			break;
		case R.id.home_item5:
			if (isWeiYuan()) {
				intent = new Intent(this, UserInfoActivity_.class);
			}
			break;
		case R.id.home_item6:
			this.showToast("系统正在建设中");
			break;
		case R.id.btnExit:
			// Managed activities are finished first; the login screen is then started from this
			// one.
			ActivityManager.getAppManager().finishAllActivity();
			intent = new Intent(this, UserLoginActivity_.class);
			break;
		default:
			break;
		}
		// This is the single launch point; cases that leave the intent null start nothing.
		if (intent != null) {
			this.startRightIn(intent);
		}
	}

}

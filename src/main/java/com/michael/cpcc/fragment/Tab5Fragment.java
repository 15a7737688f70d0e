/*
 * Shows the user's name and turns six menu rows and an exit button into navigation. Each click
 * picks at most one target screen. Only when one was picked is it started with the right-slide
 * transition, so branches that set no intent do nothing more. Those are the member-only rows for
 * non-members and the row that only shows a toast.
 */
package com.michael.cpcc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bing.friendplace.FriendPlaceActivity;
import com.michael.cpcc.R;
import com.michael.cpcc.activity.LvzhiMyListActivity_;
import com.michael.cpcc.activity.MaterialListActivity_;
import com.michael.cpcc.activity.MessageActivity_;
import com.michael.cpcc.activity.UserInfoActivity_;
import com.michael.cpcc.activity.UserLoginActivity_;
import com.michael.framework.AQuery;
import com.michael.framework.ActivityManager;

/**
 * 我的: the member's own page, what HomeActivity shows as a screen.
 */
public class Tab5Fragment extends _Fragment implements View.OnClickListener {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView comes from the base fragment and is already inflated from getLayoutResource
		// here.
		AQuery aq = new AQuery(rootView);
		aq.find(R.id.userName).text(getUserInfo().getUsername());
		// Each id here needs a case in onClick. A row whose id is left out never gets clicks.
		int[] ids = { R.id.home_item1, R.id.home_item2, R.id.home_item3, R.id.home_item4, R.id.home_item5,
				R.id.home_item6, R.id.btnExit };
		for (int id : ids) {
			aq.find(id).clicked(this);
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_home;
	}

	@Override
	public String getFragmentTag() {
		return "tab5";
	}

	@Override
	public int getContainerViewId() {
		return R.id.container_tab5;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.home_item1:
			// Only members reach their duty list; for anyone else the tap does nothing.
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), LvzhiMyListActivity_.class);
			}
			break;
		case R.id.home_item2:
			intent = new Intent(getActivity(), MessageActivity_.class);
			break;
		case R.id.home_item3:
			intent = new Intent(getActivity(), FriendPlaceActivity.class);
			break;
		case R.id.home_item4:
			intent = new Intent(getActivity(), MaterialListActivity_.class);
			// Opens the material list with the favourites title, type 1, and empty lb and lx.
			intent.putExtra("title", "我的收藏");
			intent.putExtra("type", 1);
			intent.putExtra("lb", "");
			intent.putExtra("lx", "");
			break;
		case R.id.home_item5:
			// The profile screen is also only for members.
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), UserInfoActivity_.class);
			}
			break;
		case R.id.home_item6:
			showToast("系统正在建设中");
			break;
		case R.id.btnExit:
			// The app manager is told to finish all activities before the login screen is started.
			ActivityManager.getAppManager().finishAllActivity();
			intent = new Intent(getActivity(), UserLoginActivity_.class);
			break;
		}
		if (intent != null) {
			startRightIn(intent);
		}
	}
}

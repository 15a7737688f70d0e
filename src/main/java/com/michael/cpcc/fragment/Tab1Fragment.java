/*
 * Home screen fragment that shows the user's name with a title suffix, a grid of nine entries
 * opening other activities, an auto-scrolling advertisement pager and an unread-message badge.
 * UserModel requests come back through OnMessageResponse, which fills the pager from the image
 * response and stores the badge's server count from the count response. The badge total is that
 * server count, kept as the item2Count view tag, plus unread sessions in the local FinalDb,
 * recomputed on resume and on broadcasts. A Baidu location client runs until its first non-null
 * fix and stores the address in FriendApp.Address.
 */
package com.michael.cpcc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bing.app.FriendApp;
import com.bing.friendplace.FriendPlaceActivity;
import com.bing.support.debug.G;
import com.im.FinalFactory;
import com.im.UserInfoCache;
import com.im.vo.SessionList;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.activity.LvzhiMyListActivity_;
import com.michael.cpcc.activity.MaterialCategoryActivity_;
import com.michael.cpcc.activity.MessageActivity_;
import com.michael.cpcc.activity.NoticeListActivity_;
import com.michael.cpcc.activity.SettingActivity_;
import com.michael.cpcc.activity.ThemeCircleListActivity_;
import com.michael.cpcc.adapter.Tab1PagerAdapter;
import com.michael.cpcc.model.UserModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.cpcc.util.ViewHelper;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.viewpagerindicator.LinePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class Tab1Fragment extends _Fragment implements View.OnClickListener,
		BusinessResponse, Tab1PagerAdapter.OnAdvertiseClickedListener {
	/**
	 * Broadcast that only recomputes the badge from the stored tag and the local database.
	 */
	public static final String ACTION_REFRESH_SESSION = "intent.action.ACTION_REFRESH_SESSION";
	/**
	 * Broadcast that lowers the stored server count by one before recomputing the badge.
	 */
	public static final String ACTION_MESSAGE_MINUS = "intent.action.cpcc.ACTION_MESSAGE_MINUS";
	AQuery aq;
	UserModel model;
	ViewPager mPager;
	LinePageIndicator mIndicator;
	TextView pagerTitle;
	LocationClient mLocClient;
	Tab1PagerAdapter mAdapter;
	private UserInfo userInfoVo;
	/**
	 * Per-user database opened in onViewCreated and queried by getMessageCount for unread
	 * sessions.
	 */
	private FinalDb finalDb;

	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_SESSION.equals(action)) {
				setMessageCount();
			} else if (ACTION_MESSAGE_MINUS.equals(action)) {
				// The item2Count tag holds the server's unread count; a missing one counts as 0.
				// The count stops at zero so the badge never goes below it.
				int count = StringUtils.toInt(aq.find(R.id.item2Count).getTag(), 0);
				if (count > 0) {
					count--;
				}
				aq.find(R.id.item2Count).tag(count);
				setMessageCount();
			} else if ("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE".equals(action)) {
				setMessageCount();
			}
		}
	};

	private static final long SCROLL_DELAY = 5 * 1000;
	/**
	 * Advances the pager one page every SCROLL_DELAY and reschedules itself; with 3 pages, index 2
	 * wraps to (2 + 1) % 3 = 0. Without an adapter it neither moves nor reposts, so the chain ends
	 * until onResume starts it again.
	 */
	private Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			int index = mPager.getCurrentItem();
			if (mPager.getAdapter() != null) {
				int maxItem = mPager.getAdapter().getCount();
				if (maxItem != 0) {
					mPager.setCurrentItem((index + 1) % maxItem, true);
				} else {
					mPager.setCurrentItem(0, true);
				}
				handler.postDelayed(autoScroll, SCROLL_DELAY);
			}
		}
	};

	private Handler handler = new Handler();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The FinalDb must exist before the first setMessageCount, which runs on resume and on
		// broadcasts.
		userInfoVo = new UserInfoCache(getActivity()).getCacheUserInfo();
		finalDb = FinalFactory.createFinalDb(getActivity(), userInfoVo);

		aq = new AQuery(rootView);

		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mIndicator = (LinePageIndicator) rootView.findViewById(R.id.indicator);
		pagerTitle = (TextView) rootView.findViewById(R.id.pagerTitle);

		aq.find(R.id.tab1_container).clicked(this);
		aq.find(R.id.tab2_container).clicked(this);
		aq.find(R.id.tab3_container).clicked(this);
		aq.find(R.id.tab4_container).clicked(this);
		aq.find(R.id.tab5_container).clicked(this);
		aq.find(R.id.tab6_container).clicked(this);
		aq.find(R.id.tab7_container).clicked(this);
		aq.find(R.id.tab8_container).clicked(this);
		aq.find(R.id.tab9_container).clicked(this);

		model = new UserModel(getActivity());
		model.addResponseListener(this);

		// Badges stay hidden until a count arrives; only item2Count is ever made visible in this
		// fragment.
		aq.find(R.id.item2Count).gone();
		aq.find(R.id.item6Count).gone();
		aq.find(R.id.item7Count).gone();

		UserInfo user = AppContext.getUser();
		if (user.IsWeiyuan()) {
			aq.find(R.id.userName).text(user.getUsername() + "委员");
		} else {
			aq.find(R.id.userName).text(user.getUsername() + "同志");
		}
		aq.find(R.id.tab1_set).clicked(this);

		startLocation();

		// Responses to both requests arrive asynchronously in OnMessageResponse, which tells them
		// apart by URL.
		model.getAdvertise();

		model.getCount();

		// The title follows the selected page, so mAdapter must already be set from the image
		// response when a page change fires.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				pagerTitle.setText(mAdapter.getItem(arg0).get("title"));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		G.uid = AppContext.getUser().getId();

		// Registered last, after aq exists, because the receiver reads the badge view through it.
		registerRecevier();
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tab1;
	}

	@Override
	public String getFragmentTag() {
		return "tab1";
	}

	@Override
	public int getContainerViewId() {
		return R.id.container_tab1;
	}

	@Override
	public void onClick(View v) {
		// Stays null for the first tile when isWeiYuan() is false and for any unlisted id, so
		// nothing opens.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tab1_set:
			intent = new Intent(getActivity(), SettingActivity_.class);
			break;
		case R.id.tab1_container:
			if (isWeiYuan()) {
				intent = new Intent(getActivity(), LvzhiMyListActivity_.class);
			}
			break;
		case R.id.tab2_container: // 委员会话
			intent = new Intent(getActivity(), MessageActivity_.class);
			break;
		case R.id.tab3_container: // 好友圈
			intent = new Intent(getActivity(), FriendPlaceActivity.class);
			break;
		case R.id.tab4_container: // 通知公告
			intent = new Intent(getActivity(), NoticeListActivity_.class);
			intent.putExtra("title", "通知公告");
			intent.putExtra("category", 0);
			break;
		case R.id.tab5_container: // 活动报名
			intent = new Intent(getActivity(), NoticeListActivity_.class);
			intent.putExtra("title", "活动报名");
			intent.putExtra("category", 1);
			break;
		case R.id.tab6_container: // 委员圈
			intent = new Intent(getActivity(), ThemeCircleListActivity_.class);
			break;
		case R.id.tab7_container: // 讲话文件
			intent = new Intent(getActivity(), MaterialCategoryActivity_.class);
			intent.putExtra("title", "讲话文件");
			intent.putExtra("id", "U750000");
			break;
		case R.id.tab8_container: // 履职成果
			intent = new Intent(getActivity(), MaterialCategoryActivity_.class);
			intent.putExtra("title", "履职成果");
			intent.putExtra("id", "U730000");
			break;
		case R.id.tab9_container: // 知情明政
			intent = new Intent(getActivity(), MaterialCategoryActivity_.class);
			intent.putExtra("title", "知情明政");
			intent.putExtra("id", "U740000");
			break;
		default:
			break;
		}
		if (intent != null) {
			startRightIn(intent);
		}
	}

	private void registerRecevier() {
		// The same receiver is registered twice, once per filter; the single unregisterReceiver in
		// onDestroy removes all of its registrations at once.
		IntentFilter filter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		filter.addAction(ACTION_REFRESH_SESSION);
		getActivity().registerReceiver(refreshUiReceiver, filter);
		getActivity().registerReceiver(refreshUiReceiver,
				new IntentFilter(ACTION_MESSAGE_MINUS));
	}

	/**
	 * Sums notReadNum over sessions with a nonzero count; the where clause tests both the number
	 * and the string "0" to skip zero rows however they were stored. Any exception returns what
	 * was summed so far, which is 0 if the query itself failed.
	 */
	private int getMessageCount() {
		int num = 0;
		try {
			List<SessionList> vos = finalDb.findAllByWhere(SessionList.class,
					"notReadNum != 0 and notReadNum != '0'");
			if (vos != null && !vos.isEmpty()) {
				for (SessionList session : vos) {
					num += session.getNotReadNum();
				}
			}
		} catch (Exception e) {
		}
		return num;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);
		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		// The image response replaces the pager adapter; the news response is ignored.
		if (API.HOME_COUNT.equalsIgnoreCase(url)) {
			processCount(items);
		} else if (API.HOME_NEWS.equalsIgnoreCase(url)) {

		} else if (API.HOME_IMAGE.equalsIgnoreCase(url)) {
			mAdapter = new Tab1PagerAdapter(getActivity(), items);
			mAdapter.setOnAdvertiseClickedListener(this);
			mPager.setAdapter(mAdapter);
			// setViewPager is called after setAdapter because the indicator reads the pager's
			// adapter when it is bound.
			mIndicator.setViewPager(mPager);
			if (items.size() > 0) {
				pagerTitle.setText(items.get(0).get("title"));
			}
		}
	}

	private void processCount(List<Map<String, String>> items) {
		// Each item overwrites the tag, so with several items the last "wdcount" wins.
		for (Map<String, String> map : items) {
			String count = map.get("wdcount");
			aq.find(R.id.item2Count).tag(count);
			setMessageCount();
		}
	}

	private void setMessageCount() {
		// The badge shows the server count plus local unread sessions: a tag of "3" and 2 local
		// unread give 5. A missing or non-numeric tag counts as 0.
		int count = StringUtils.toInt(aq.find(R.id.item2Count).getTag(), 0)
				+ getMessageCount();
		if (count == 0) {
			aq.find(R.id.item2Count).gone();
		} else {
			aq.find(R.id.item2Count).text(String.valueOf(count)).visible();
		}
	}

	@Override
	public void onAdvertiseClicked(String id) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("template", "02");
		data.put("id", id);
		ViewHelper.goNoticeDetail(getActivity(), "政协动态", 2, data);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver before super.onDestroy; mLocClient.stop() runs even if the
		// listener already stopped the client after its first fix.
		getActivity().unregisterReceiver(refreshUiReceiver);
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing first keeps a single scroll chain when onResume runs again without onStop in
		// between.
		handler.removeCallbacks(autoScroll);
		handler.postDelayed(autoScroll, SCROLL_DELAY);
		// Recounts so that changes to local unread sessions made while the fragment was hidden
		// show up.
		setMessageCount();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the scroll chain while the fragment is not visible; onResume restarts it.
		handler.removeCallbacks(autoScroll);
	}

	private void startLocation() {
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms, but updates end after the first non-null location because
		// the listener stops the client.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位回调监听
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored and the client keeps running until a non-null one arrives.
			if (location != null) {
				FriendApp.Address = location.getAddrStr();
				mLocClient.stop();
			}
		}
	}

	public MyLocationListenner myListener = new MyLocationListenner();

}

/*
 * Covers the main screen after login. Its five tabs each host a fragment stack in FManager, and
 * the back key pops a stack. The tests also check the chat service start, the once-a-day update
 * check, the home tab's greeting, banner, unread badge and entry tiles, the Me tab's entries and
 * exit, and the settings list. tap and row act on a view and return the intent that was started,
 * or null when the action stays on screen. updateOffered reads Robolectric's record of shown
 * dialogs. The update check depends on the check_date preference, which tests overwrite to force
 * or suppress the prompt.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bing.friendplace.FriendPlaceActivity;
import com.im.service.SnsService;
import com.im.vo.SessionList;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;
import com.michael.cpcc.config.PreferencesUtils;
import com.michael.cpcc.fragment.Tab1Fragment;
import com.michael.cpcc.util.ViewHelper;
import com.michael.fragment.BaseFragment;
import com.michael.util.DateUtils;
import com.michael.fragment.FManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, its home and Me tabs, and the settings. */
public class MainTest extends ServerTest {

	/**
	 * Radio buttons in tab order, so TABS[i] selects the fragment stack at index i of FManager.
	 */
	static final int[] TABS = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5 };

	/** the screen that this tap on a view of tab index opens, or null */
	static Intent tap(MainActivity_ main, int index, int id) {
		((CompoundButton) main.findViewById(TABS[index])).setChecked(true);
		// The tab is checked first so its top fragment's view is shown; the assert also requires
		// the view to have a click listener.
		assertTrue(FManager.getTopFragment(index).getView().findViewById(id).performClick());
		return shadowOf(main).getNextStartedActivity();
	}

	/** whether the update check offers a newer version */
	private boolean updateOffered() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The prompt is recognised only by its title, checked over every dialog shown since
			// the last reset, not just the latest.
			if (dialog instanceof AlertDialog && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mainScreenShowsTabsPopsStacksStartsChatAndChecksDaily() throws Exception {
		login("zhangming");
		MainActivity_ main = start(MainActivity_.class);
		assertEquals(SnsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// Checking each tab must show that tab's top fragment and hide the other four.
		for (int i = 0; i < 5; i++) {
			((CompoundButton) main.findViewById(TABS[i])).setChecked(true);
			idle();
			assertEquals(i, main.getFragmentIndex());
			for (int j = 0; j < 5; j++) {
				assertEquals(i == j, FManager.getTopFragment(j).getView().isShown());
			}
		}
		((CompoundButton) main.findViewById(R.id.tab1)).setChecked(true);
		BaseFragment home = FManager.getTopFragment(0);
		// Pushing a second home fragment hides the first; back pops it, returns true as handled,
		// and leaves the stack at its root.
		FManager.add(0, new Tab1Fragment());
		idle();
		assertFalse(home.getView().isShown());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertTrue(home.getView().isShown());
		assertFalse(FManager.canGoBack(0));

		waitFor(this::updateOffered);
		// The check stores today's date, so a second start on the same day shows no prompt; the
		// dialog record is reset first so the earlier prompt does not count.
		assertEquals(DateUtils.getCurrentDate(), com.michael.util.PreferencesUtils.getString(main, "check_date"));
		ShadowDialog.reset();
		MainActivity_ again = start(MainActivity_.class);
		waitFor(() -> ((ViewPager) again.findViewById(R.id.pager)).getAdapter() != null);
		// The sleep and idle give a background check time to finish before asserting that no
		// prompt appeared.
		Thread.sleep(300);
		idle();
		assertFalse(updateOffered());
		// An old date makes the next start check again.
		com.michael.util.PreferencesUtils.putString(main, "check_date", "2000-01-01");
		start(MainActivity_.class);
		waitFor(this::updateOffered);
	}

	@Test
	public void homeTabGreetsShowsBannerAndBadgeAndOpensEntries() {
		login("lihua");
		MainActivity_ other = start(MainActivity_.class);
		// A non-member account gets a different greeting suffix, and its home entry starts
		// nothing.
		assertEquals("李华同志", text(other, R.id.userName));
		assertNull(tap(other, 0, R.id.tab1_container));

		login("zhangming");
		MainActivity_ main = start(MainActivity_.class);
		assertEquals("张明委员", text(main, R.id.userName));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitFor(() -> pager.getChildCount() == 2);
		assertEquals("两会委员联组讨论", text(main, R.id.pagerTitle));
		pager.setCurrentItem(1);
		idle();
		assertEquals("省政协召开常委会议", text(main, R.id.pagerTitle));
		pager.getChildAt(1).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertScreen(NoticeDetailWebViewActivity_.class, detail);
		// The second banner page opens the news detail for id 1.
		assertEquals("1", detail.getStringExtra("id"));

		// Badge arithmetic: it starts at 3, a saved chat session with 2 unread raises it to 5
		// after the refresh broadcast, and the status update with zt set to wd brings it to 4.
		waitFor(() -> text(main, R.id.item2Count).equals("3"));
		SessionList chat = new SessionList();
		chat.setFuid("2");
		chat.setNotReadNum(2);
		main.getFinalDb().save(chat);
		main.sendBroadcast(new Intent("intent.action.ACTION_REFRESH_SESSION"));
		idle();
		assertEquals("5", text(main, R.id.item2Count));
		Map<String, String> unread = new HashMap<String, String>();
		unread.put("zt", "wd");
		ViewHelper.checkMessageStatus(main, unread);
		idle();
		assertEquals("4", text(main, R.id.item2Count));

		// screens[i] is the screen expected from entries[i]; the notice and material entries share
		// screens and differ only by extras, two of which are checked below.
		Class<?>[] screens = { LvzhiMyListActivity_.class, MessageActivity_.class, FriendPlaceActivity.class,
				NoticeListActivity_.class, NoticeListActivity_.class, ThemeCircleListActivity_.class,
				MaterialCategoryActivity_.class, MaterialCategoryActivity_.class, MaterialCategoryActivity_.class };
		int[] entries = { R.id.tab1_container, R.id.tab2_container, R.id.tab3_container, R.id.tab4_container,
				R.id.tab5_container, R.id.tab6_container, R.id.tab7_container, R.id.tab8_container, R.id.tab9_container };
		Intent[] opened = new Intent[9];
		for (int i = 0; i < 9; i++) {
			assertScreen(screens[i], opened[i] = tap(main, 0, entries[i]));
		}
		assertEquals(1, opened[4].getIntExtra("category", 0));
		assertEquals("U730000", opened[7].getStringExtra("id"));
		assertScreen(SettingActivity_.class, tap(main, 0, R.id.tab1_set));
		FriendPlaceActivity circle = start(FriendPlaceActivity.class, opened[2]);
		// The circle screen's second content line shows the user id carried by the intent.
		ViewGroup lines = (ViewGroup) ((ViewGroup) circle.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("用户：1", ((TextView) lines.getChildAt(1)).getText().toString());
	}

	@Test
	public void meTabShowsTheNameOpensEntriesAndExits() {
		login("zhangming");
		MainActivity_ main = start(MainActivity_.class);
		((CompoundButton) main.findViewById(R.id.tab5)).setChecked(true);
		View page = FManager.getTopFragment(4).getView();
		assertEquals("张明", ((TextView) page.findViewById(R.id.userName)).getText().toString());
		assertScreen(LvzhiMyListActivity_.class, tap(main, 4, R.id.home_item1));
		assertScreen(MessageActivity_.class, tap(main, 4, R.id.home_item2));
		assertScreen(FriendPlaceActivity.class, tap(main, 4, R.id.home_item3));
		Intent favourites = tap(main, 4, R.id.home_item4);
		assertScreen(MaterialListActivity_.class, favourites);
		assertEquals("我的收藏", favourites.getStringExtra("title"));
		assertEquals(1, favourites.getIntExtra("type", 0));
		assertScreen(UserInfoActivity_.class, tap(main, 4, R.id.home_item5));
		// The sixth Me entry starts nothing and only shows an under-construction toast.
		assertNull(tap(main, 4, R.id.home_item6));
		waitForToast("系统正在建设中");
		assertScreen(UserLoginActivity_.class, tap(main, 4, R.id.btnExit));
		assertTrue(main.isFinishing());
	}

	/**
	 * Clicks the settings row, using its position as the id too, and returns the intent started or
	 * null.
	 */
	private Intent row(SettingActivity_ screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		list.performItemClick(null, position, position);
		idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void settingsChangeThePasswordResetTheGestureCheckTheVersionAndLogOut() {
		login("zhangming");
		SettingActivity_ screen = start(SettingActivity_.class);
		assertEquals("1.0", text(screen, R.id.versionName));
		assertScreen(UserPwdUpdateActivity_.class, row(screen, 0));

		// The gesture row first asks for the login password. A wrong one only shows a toast; the
		// right one opens gesture setup with the skip button hidden, and that setup finishes
		// without opening the main screen.
		assertNull(row(screen, 1));
		AlertDialog valid = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) valid.findViewById(R.id.inputValue)).setText("000000");
		valid.findViewById(R.id.ok).performClick();
		waitForToast("密码输入错误");
		((EditText) valid.findViewById(R.id.inputValue)).setText("123456");
		valid.findViewById(R.id.ok).performClick();
		UserPatternSetActivity_ set = (UserPatternSetActivity_) startNext(screen);
		assertEquals(View.INVISIBLE, set.findViewById(R.id.actionbar_btnright).getVisibility());
		draw(set, "3456");
		draw(set, "3456");
		assertEquals("3456", PreferencesUtils.getPatternLock(context()));
		assertTrue(set.isFinishing());
		assertNull(shadowOf(set).getNextStartedActivity());

		assertNull(row(screen, 2));
		waitForToast("成功清除缓存");
		row(screen, 3);
		waitFor(this::updateOffered);
		// The app is version 1.0 and the seeded row offers a newer one; versioncode 1 yields the
		// up-to-date toast, and the row is set back to 2 afterwards.
		Map<String, String> version = server.table("versions").get(0);
		version.put("versioncode", "1");
		row(screen, 3);
		waitForToast("当前已是最新版本");
		version.put("versioncode", "2");

		// The last row logs out to login and finishes settings.
		assertScreen(UserLoginActivity_.class, row(screen, 4));
		assertTrue(screen.isFinishing());
	}
}

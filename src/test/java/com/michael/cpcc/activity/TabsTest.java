/*
 * Covers three tabs of the main screen: the dashboard with its charts and shortcuts, the news
 * tab's paged lists, and the contacts tab's people list, tree, groups and conversations. main logs
 * in, opens the main screen and checks the chosen tab's button. page switches that tab fragment's
 * ViewPager and finds the page by its item tag, so each page's content is only requested when it
 * is shown. Shortcut taps go through MainTest.tap, which yields the started intent, or null when
 * nothing starts.
 */
package com.michael.cpcc.activity;

import static com.michael.cpcc.activity.MainTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.vo.SessionList;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;
import com.michael.cpcc.fragment.Tab3Fragment;
import com.michael.cpcc.fragment.Tab4Fragment;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.fragment.FManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard, news and contacts tabs. */
public class TabsTest extends ServerTest {

	/**
	 * tab indexes MainTest.TABS, the ids of the main screen's tab buttons; checking one of them
	 * switches the fragment that is shown.
	 */
	private MainActivity_ main(String loginname, int tab) {
		login(loginname);
		MainActivity_ main = start(MainActivity_.class);
		((CompoundButton) main.findViewById(MainTest.TABS[tab])).setChecked(true);
		idle();
		return main;
	}

	private View page(MainActivity_ main, int tab, int item) {
		// FManager.getTopFragment(tab) is the fragment shown for that tab, and its pager pages are
		// tagged item-0, item-1 and so on.
		ViewPager pager = (ViewPager) FManager.getTopFragment(tab).getView().findViewById(R.id.pager);
		pager.setCurrentItem(item);
		idle();
		return pager.findViewWithTag("item-" + item);
	}

	/**
	 * Shortcuts that only a member may use, in the same order as the screens array of the
	 * dashboard test, position by position.
	 */
	private static final int[] MEMBERS_ONLY = { R.id.tab2_ta_item1, R.id.tab2_ta_item2, R.id.tab2_ta_item3, R.id.tab2_ta_item4,
			R.id.tab2_ta_item5, R.id.tab2_my_item1, R.id.tab2_my_item2, R.id.tab2_my_item3, R.id.tab2_my_item4, R.id.tab2_lvzhi,
			R.id.tab2_kaohe };

	@Test
	public void dashboardShowsTheChartsAndOpensItsScreens() {
		// Cleared so the final assert proves that the dashboard itself fetched the proposer id 21.
		AppContext.PROPOSER_ID = "";
		MainActivity_ main = main("zhangming", 1);
		waitFor(() -> text(main, R.id.tab2_count2).startsWith("本年度浙江政协信息统计(共"));
		// The current session has four proposals, and its columns chart shows two label rows.
		waitFor(() -> text(main, R.id.tab2_count1).equals("十一届三次会议提案统计(共4条)"));
		LinearLayout labels = (LinearLayout) main.findViewById(R.id.tab2_columns1);
		assertEquals(2, labels.getChildCount());
		assertTrue(((TextView) labels.getChildAt(0).findViewById(R.id.item_label1)).getText().toString().startsWith("经济 "));
		assertEquals("21", AppContext.PROPOSER_ID);

		Class<?>[] screens = { ProposalSubmitActivity_.class, LvzhiListActivity_.class, ProposalListActivity_.class,
				MessageListActivity_.class, LvzhiListActivity_.class, OpinionSubmitActivity_.class, OpinionListActivity_.class,
				OpinionListActivity_.class, OpinionMessageListActivity_.class, LvzhiMyListActivity_.class,
				LvzhiCreditListActivity_.class };
		for (int i = 0; i < screens.length; i++) {
			Intent opened = tap(main, 1, MEMBERS_ONLY[i]);
			assertScreen(screens[i], opened);
			// Positions 4 and 7 open a screen class already used earlier, so their extras tell
			// them apart: list type 3, and the personal list with proposerId 1.
			if (i == 4) {
				assertEquals(3, opened.getIntExtra("type", 0));
			} else if (i == 7) {
				assertEquals("1", opened.getStringExtra("proposerId"));
			}
		}
		assertScreen(ServiceActivity_.class, tap(main, 1, R.id.tab2_service));
		assertScreen(ProposalStatisticsActivity_.class, tap(main, 1, R.id.tab2_chart1));
		assertScreen(OpinionStatisticsActivity_.class, tap(main, 1, R.id.tab2_chart2));

		// With no period marked current, the count title falls back to the bare heading. The flag
		// is then restored on code 113 so that later tests still see a current session.
		server.first("proposalPeriods", "current", "1").put("current", "0");
		MainActivity_ other = main("lihua", 1);
		waitFor(() -> text(other, R.id.tab2_count2).startsWith("本年度浙江政协信息统计(共"));
		assertEquals("提案统计", text(other, R.id.tab2_count1));
		server.first("proposalPeriods", "code", "113").put("current", "1");
		// The other account is not a member, so none of the member shortcuts start a screen, while
		// the service shortcut still does.
		for (int id : MEMBERS_ONLY) {
			assertNull(tap(other, 1, id));
		}
		assertScreen(ServiceActivity_.class, tap(other, 1, R.id.tab2_service));
	}

	@Test
	public void newsTabLoadsEachPageWhenShownAndOpensItsRows() {
		// Twenty notices fill the first page of list 0, and two seeded notices arrive with the
		// next page, making 22 rows.
		addRows("notices", 20, "title", "会议通知", "content", "", "category", "02", "template", "02", "isnpc", "",
				"begintime", "2024-01-01 09:00", "endtime", "");
		MainActivity_ main = main("zhangming", 2);
		Tab3Fragment tab = (Tab3Fragment) FManager.getTopFragment(2);
		PullToRefreshListView notices = tab.getListView(0);
		waitFor(() -> rows(notices) == 20);
		tab.onLastItemVisible();
		waitFor(() -> rows(notices) == 22);
		pick(notices, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertScreen(NoticeDetailActivity_.class, detail);
		assertEquals("1", detail.getStringExtra("id"));

		int[] counts = { 3, 1, 1, 1 };
		Class<?>[] screens = { NoticeDetailActivity_.class, NoticeDetailWebViewActivity_.class, IdeaDetailActivity_.class,
				WebViewActivity_.class };
		Intent[] opened = new Intent[4];
		for (int i = 0; i < 4; i++) {
			// Before a page is shown its list reports -1 rows, proving it has not loaded. Once
			// shown, it fills to the seeded count (3, 1, 1, 1), and its first row opens that
			// page's detail screen.
			assertEquals(-1, rows(tab.getListView(i + 1)));
			PullToRefreshListView list = (PullToRefreshListView) page(main, 2, i + 1);
			int count = counts[i];
			waitFor(() -> rows(list) == count);
			pick(list, 0);
			assertScreen(screens[i], opened[i] = shadowOf(main).getNextStartedActivity());
		}
		assertEquals("关于政府工作报告征求意见", opened[2].getStringExtra("title"));
		assertTrue(opened[3].getStringExtra("url").contains("survey1.html?id=1&userId=1&ip="));
	}

	@Test
	public void contactsTabListsTreesGroupsAndConversations() {
		login("zhangming");
		ContactsInfo lihua = new ContactsInfo();
		lihua.setId("2");
		lihua.setName("李华");
		SessionList talk = new SessionList();
		talk.setFuid("2");
		talk.setNotReadNum(1);
		ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ main = screen.get();
		// Saving a local contact, and an unread conversation whose fuid matches that contact's id,
		// before the tab opens gives the conversations page one row to show.
		main.getFinalDb().save(lihua);
		main.getFinalDb().save(talk);
		((CompoundButton) main.findViewById(R.id.tab4)).setChecked(true);
		idle();

		View all = page(main, 3, 0);
		ListView people = (ListView) all.findViewById(R.id.listview);
		waitFor(() -> people.getAdapter() != null && people.getCount() == 6);
		View bar = all.findViewById(R.id.sidrbar);
		// The index bar is treated as 27 equal slots, and y = height * 22.5 / 27 is the middle of
		// slot 22 counting from 0. The bar shows that slot as W and scrolls the list to position
		// 2.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		idle();
		assertEquals("W", ((TextView) all.findViewById(R.id.dialog)).getText().toString());
		assertEquals(2, people.getSelectedItemPosition());
		people.performItemClick(null, 2, 2);
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("id"));

		ListView tree = (ListView) page(main, 3, 1).findViewById(R.id.treeView);
		// The tree starts with one root. The first click shows a no-data toast yet leaves three
		// nodes, and expanding node 2 loads five more, for eight.
		waitFor(() -> tree.getAdapter() != null && tree.getCount() == 1);
		tree.performItemClick(null, 0, 0);
		waitForToast("没有数据");
		assertEquals(3, tree.getCount());
		tree.performItemClick(null, 2, 2);
		waitFor(() -> tree.getCount() == 8);
		tree.performItemClick(null, 3, 3);
		Intent card = shadowOf(main).getNextStartedActivity();
		assertScreen(ContactsInfoActivity_.class, card);
		assertEquals("2", card.getStringExtra("id"));

		PullToRefreshListView groups = (PullToRefreshListView) page(main, 3, 3);
		waitFor(() -> rows(groups) == 3);
		// The same name is added twice: the first add succeeds and the second is refused as a
		// duplicate, so the list grows only once, from 3 to 4.
		for (String toast : new String[] { "添加成功", "已包含重名的讨论组,不能添加" }) {
			pick(groups, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.inputValue)).setText("座谈组");
			dialog.findViewById(R.id.ok).performClick();
			waitForToast(toast);
		}
		assertEquals(4, rows(groups));
		assertEquals("2", server.first("contactGroups", "name", "座谈组").get("type"));
		PullToRefreshListView privates = (PullToRefreshListView) page(main, 3, 2);
		waitFor(() -> rows(privates) == 2);
		pick(privates, 1);
		// peek keeps the pending request, so startNext can still start the group manager; the
		// request is kept to return the manager's result by hand.
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity mgr = startNext(main);
		click(mgr, R.id.group_delete);
		confirmAlert("确定要删除该个人分组吗？");
		waitFor(mgr::isFinishing);
		shadowOf(main).receiveResult(request, shadowOf(mgr).getResultCode(), null);
		assertEquals(1, rows(privates));
		assertNull(server.first("contactGroups", "id", "1"));
		// setRefreshing(false) puts the list into the refreshing state without scrolling. The
		// fragment's pull-down handler must reload the list and clear that state, and the deleted
		// group must stay gone.
		privates.setRefreshing(false);
		((Tab4Fragment) FManager.getTopFragment(3)).onPullDownToRefresh(privates);
		waitFor(() -> !privates.isRefreshing());
		assertEquals(1, rows(privates));

		PullToRefreshListView talks = (PullToRefreshListView) page(main, 3, 4);
		// The conversation saved earlier is the only row, and picking it opens the chat with the
		// contact looked up from the local store.
		assertEquals(1, rows(talks));
		pick(talks, 0);
		assertEquals("李华", ((ContactsInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("data")).getName());
		click(main, R.id.tab4_search);
		assertScreen(ContactsSearchActivity_.class, shadowOf(main).getNextStartedActivity());
		// After destroy, no receiver whose class name starts with Tab4Fragment's may remain
		// registered; the prefix match also covers nested classes.
		screen.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.getBroadcastReceiver().getClass().getName().startsWith(Tab4Fragment.class.getName())));
	}
}

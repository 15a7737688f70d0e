/*
 * Drives the opinion-report screens end to end against the stub server while logged in as the
 * member account: submitting a report, the public and personal lists with paging and search, the
 * detail screen's three tabs, the yearly statistics and the message list. Each test starts from a
 * snapshot of the opinions table taken in the @Before method. The @After method trims the table
 * back to that snapshot, so rows one test adds never change the next test's row counts.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Public-opinion reports (社情民意) of the member 张明. */
public class OpinionTest extends ServerTest {

	/**
	 * Copy of the opinions rows as seeded, taken right after login; it is a new list, so rows
	 * later added to the server table never appear in it.
	 */
	private List<Map<String, String>> seeded;

	@Before
	public void member() {
		login("zhangming");
		seeded = new ArrayList<Map<String, String>>(server.table("opinions"));
	}

	@After
	public void dropAddedReports() {
		// retainAll removes every row not equal to one in the snapshot, which drops the reports
		// added by the submit form or by addRows.
		server.table("opinions").retainAll(seeded);
	}

	/**
	 * An empty proposerId opens the public list, while "1", the logged-in user's id, opens the
	 * personal one; the title extra becomes the action-bar title.
	 */
	private OpinionListActivity_ list(String proposerId, String title) {
		return start(OpinionListActivity_.class,
				new Intent(context(), OpinionListActivity_.class).putExtra("proposerId", proposerId).putExtra("title", title));
	}

	@Test
	public void submittedReportIsInMyReports() {
		OpinionSubmitActivity_ submit = start(OpinionSubmitActivity_.class);
		// Each tap on the right action-bar button checks one field at a time, the title first and
		// then the content; only a complete form is sent and closes the screen.
		click(submit, R.id.actionbar_btnright);
		confirmAlert("请输入标题");
		type(submit, R.id.titleView, "关于增设公交线路的建议");
		click(submit, R.id.actionbar_btnright);
		confirmAlert("请输入意见内容");
		type(submit, R.id.contentView, "建议开通新区至老城的公交线路。");
		click(submit, R.id.actionbar_btnright);
		confirmAlert("提交成功！");
		assertTrue(submit.isFinishing());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The stored tjsj of the new report must be today's date in yyyy-MM-dd form.
		assertEquals(today, server.first("opinions", "zwbt", "关于增设公交线路的建议").get("tjsj"));

		OpinionListActivity_ mine = list("1", "我的社情民意");
		// User 1 already owns two seeded reports, so the new one makes three, and it is listed
		// first.
		waitFor(() -> rows(mine.refreshView) == 3);
		assertEquals("关于增设公交线路的建议", cell(mine.refreshView, 0, R.id.item_name));
		assertEquals(today, cell(mine.refreshView, 0, R.id.item_date));
	}

	@Test
	public void listsSearchAndTheReportsThreeTabs() {
		// Twenty filler reports from user 3 fill the first page; the three seeded reports arrive
		// only with the next page, making 20 + 3 = 23 rows.
		addRows("opinions", 20, "userid", "3", "zwbt", "补充信息", "zwnr", "", "tjsj", "2018-01-01", "ztcmc", "其他");
		OpinionListActivity_ all = list("", "公共目录");
		waitFor(() -> rows(all.refreshView) == 20);
		assertEquals("公共目录", text(all, R.id.actionbar_title));
		all.onLastItemVisible();
		waitFor(() -> rows(all.refreshView) == 23);
		click(all, R.id.actionbar_btnright);
		// The keyword matches a single seeded report, and the search result replaces the 23 paged
		// rows instead of adding to them.
		sendSearch(all, "电梯");
		waitFor(() -> rows(all.refreshView) == 1);
		pick(all.refreshView, 0);

		OpinionDetailActivity_ report = (OpinionDetailActivity_) startNext(all);
		View original = report.tabViews.get(0);
		waitFor(() -> cell(original, R.id.titleView).equals("关于老旧小区加装电梯的建议"));
		assertEquals("报送人：张明", cell(original, R.id.nameView));
		assertEquals("信息类别：城乡建设", cell(original, R.id.typeView));
		ListView adoptions = (ListView) report.tabViews.get(1);
		// The adoptions tab has no adapter until it is first selected, so its data loads lazily.
		assertEquals(null, adoptions.getAdapter());
		tab(report, 1);
		waitFor(() -> adoptions.getAdapter() != null);
		assertEquals("《社情民意》2019年第12期", ((Map<?, ?>) adoptions.getAdapter().getItem(0)).get("kwmc"));
		tab(report, 2);
		View replies = report.tabViews.get(2);
		// All three reply fields are awaited together because they fill in only after the replies
		// load; the third one has no reply and shows the placeholder.
		waitFor(() -> cell(replies, R.id.reply3).equals("暂无") && cell(replies, R.id.reply2).length() > 0
				&& cell(replies, R.id.reply1).length() > 0);
		assertEquals("副省长（2019-05-25）：请省住建厅研究。", cell(replies, R.id.reply1));

		OpinionListActivity_ mine = list("1", "我的社情民意");
		// The filler rows belong to user 3, so the personal list still holds only the two seeded
		// reports of user 1.
		waitFor(() -> rows(mine.refreshView) == 2);
		assertEquals("关于加强食品安全监管的建议", cell(mine.refreshView, 0, R.id.item_name));
	}

	@Test
	public void statisticsOfAYearAndItsNeighbours() {
		// Rows on January 1 and December 31 test both ends of the current year, and the previous
		// year's December 31 row must be counted only in that year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		addRows("opinions", 2, "userid", "1", "zwbt", "甲", "tjsj", year + "-01-01", "ztcmc", "经济");
		addRows("opinions", 1, "userid", "1", "zwbt", "乙", "tjsj", year + "-12-31", "ztcmc", "社会");
		addRows("opinions", 1, "userid", "1", "zwbt", "丙", "tjsj", (year - 1) + "-12-31", "ztcmc", "文化");
		OpinionStatisticsActivity_ stats = start(OpinionStatisticsActivity_.class);
		// Three rows fall in this year: two in one category and one in another, giving 2/3 =
		// 66.67% and 1/3 = 33.33%, shown as the two labels of a single label row.
		waitFor(() -> text(stats, R.id.totalView).equals(year + "年社情民意统计\n(共3条)"));
		ViewGroup labels = stats.columns;
		assertEquals(1, labels.getChildCount());
		assertEquals("经济 66.67%", cell(labels.getChildAt(0), R.id.item_label1));
		assertEquals("社会 33.33%", cell(labels.getChildAt(0), R.id.item_label2));
		// The previous-year button is labelled year - 1; after it is tapped only that year's
		// single row counts, at 100.0%, and the unused second label is hidden.
		assertEquals((year - 1) + "年", text(stats, R.id.preView));
		click(stats, R.id.preView);
		waitFor(() -> text(stats, R.id.totalView).equals((year - 1) + "年社情民意统计\n(共1条)"));
		assertEquals("文化 100.0%", cell(labels.getChildAt(0), R.id.item_label1));
		assertEquals(View.GONE, labels.getChildAt(0).findViewById(R.id.item_label2).getVisibility());
		// nextView returns to the current year, and the total goes back to 3.
		click(stats, R.id.nextView);
		waitFor(() -> text(stats, R.id.totalView).equals(year + "年社情民意统计\n(共3条)"));
	}

	@Test
	public void messagesAndOneMessage() {
		OpinionMessageListActivity_ list = start(OpinionMessageListActivity_.class);
		waitFor(() -> rows(list.refreshView) == 2);
		assertEquals("关于老旧小区加装电梯的建议获领导批示", cell(list.refreshView, 0, R.id.item_name));
		pick(list.refreshView, 1);
		confirmAlert("关于规范校外培训的建议已办结\n\n省教育厅已答复。");
	}

	/**
	 * Reads the text of the TextView with this id inside view; another view type under the id
	 * throws ClassCastException, and a missing id throws NullPointerException.
	 */
	private String cell(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The indicator's first child holds the tab views, so clicking its child at index selects that
	 * tab; idle then lets the selection take effect before the caller checks the tab.
	 */
	private void tab(OpinionDetailActivity_ report, int index) {
		assertTrue(((ViewGroup) report.indicator.getChildAt(0)).getChildAt(index).performClick());
		idle();
	}
}

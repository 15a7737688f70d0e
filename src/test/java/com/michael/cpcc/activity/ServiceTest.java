/*
 * Checks the session service screen, the duty-clue list, opinion solicitation and surveys against
 * the stub server, logging in as the member account first in each test. Taps on the service screen
 * go through one helper that returns the intent each tap started. The clue list is paged, an
 * advice is submitted on a solicitation topic and read back from that topic's list, and a survey
 * opens its page in a WebView with the user's id.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Session services, duty clues, opinion solicitation and surveys. */
public class ServiceTest extends ServerTest {

	/** taps view and returns what it started */
	private Intent tap(Activity screen, View view) {
		// performClick returns false when the view has no click listener, so the assert also
		// proves the tile is wired; idle processes the tap before the started intent is read.
		assertTrue(view.performClick());
		idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void sessionServicesOpenTheirScreens() {
		login("zhangming");
		ServiceActivity_ none = start(ServiceActivity_.class);
		// With no agenda dated today the screen shows its placeholder; the screen started next
		// sees the agenda inserted for today.
		waitFor(() -> text(none, R.id.currentView).equals("今日暂无议程"));
		server.insert("agendas", StubServer.row("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "content", "<p>下午分组讨论</p>"));
		ServiceActivity_ screen = start(ServiceActivity_.class);
		// The agenda's HTML is shown as plain text, and the notice and news containers each hold
		// one entry.
		waitFor(() -> screen.dynamicContainer.getChildCount() == 1 && screen.noticeContainer.getChildCount() == 1
				&& text(screen, R.id.currentView).equals("下午分组讨论"));

		Intent notice = tap(screen, screen.noticeContainer.getChildAt(0));
		assertScreen(NoticeDetailActivity_.class, notice);
		assertEquals("6", notice.getStringExtra("id"));
		Intent news = tap(screen, screen.dynamicContainer.getChildAt(0));
		assertScreen(NoticeDetailWebViewActivity_.class, news);
		assertEquals("2", news.getStringExtra("id"));

		// The five file tiles map in order to lx values ending in 1 to 5, and each one passes its
		// own caption as the list title.
		int[] items = { R.id.service_item1, R.id.service_item2, R.id.service_item3, R.id.service_item4, R.id.service_item5 };
		for (int i = 0; i < items.length; i++) {
			ViewGroup item = (ViewGroup) screen.findViewById(items[i]);
			Intent files = tap(screen, item);
			assertScreen(MaterialListActivity_.class, files);
			assertEquals("U0011130" + (i + 1), files.getStringExtra("lx"));
			assertEquals(((TextView) item.getChildAt(0)).getText(), files.getStringExtra("title"));
		}
		Intent more = tap(screen, screen.findViewById(R.id.morenotice));
		assertScreen(NoticeListActivity_.class, more);
		assertEquals(0, more.getIntExtra("category", -1));
		assertTrue(more.getBooleanExtra("isNPC", false));
		// The news link opens the same list screen as the notice link, but with category 2; the
		// notice link uses category 0 and sets the isNPC flag.
		assertEquals(2, tap(screen, screen.findViewById(R.id.moredynamic)).getIntExtra("category", -1));
		assertScreen(LvzhiClueListActivity_.class, tap(screen, screen.findViewById(R.id.service_item6)));
	}

	@Test
	public void clueListPagesAndShowsAClue() {
		login("zhangming");
		// Twenty added clues fill the first page, and two seeded clues arrive with the next page,
		// making 22 rows.
		addRows("clues", 20, "title", "线索", "content", "内容", "createtime", "2023-01-01 09:00");
		LvzhiClueListActivity_ clues = start(LvzhiClueListActivity_.class);
		waitFor(() -> rows(clues.refreshView) == 20);
		clues.onLastItemVisible();
		waitFor(() -> rows(clues.refreshView) == 22);
		pick(clues.refreshView, 0);
		// Row 0 is a seeded clue; its alert shows the title, a blank line, and then the content.
		confirmAlert("群众反映停车难\n\n老城区停车位不足，群众出行不便。");
	}

	@Test
	public void adviceIsSentListedAndShown() {
		login("zhangming");
		// The controller is kept, not only the activity, so the test can pause and resume the
		// screen later.
		ActivityController<IdeaDetailActivity_> topic = Robolectric.buildActivity(IdeaDetailActivity_.class,
				new Intent(context(), IdeaDetailActivity_.class).putExtra("id", "1").putExtra("title", "关于政府工作报告征求意见")
						.putExtra("enddate", "2024-03-20")).setup();
		IdeaDetailActivity_ detail = topic.get();
		waitFor(() -> text(detail, R.id.contentView).trim().equals("请各位委员对政府工作报告提出意见建议。")
				&& detail.listview.getAdapter() != null);
		assertEquals("截止日期：2024-03-20", text(detail, R.id.dateView));
		// The topic starts with no advice entries.
		assertEquals(0, detail.listview.getCount());

		click(detail, R.id.actionbar_btnright);
		ServiceSubmitActivity_ form = (ServiceSubmitActivity_) startNext(detail);
		click(form, R.id.actionbar_btnright);
		confirmAlert("请输入标题");
		type(form, R.id.titleView, "加强养老服务");
		click(form, R.id.actionbar_btnright);
		confirmAlert("请输入意见内容");
		type(form, R.id.contentView, "建议增加社区养老床位。");
		click(form, R.id.actionbar_btnright);
		confirmAlert("操作成功");
		assertTrue(form.isFinishing());
		Map<String, String> advice = server.first("advices", "title", "加强养老服务");
		assertEquals("1", advice.get("adviceid"));
		// The stored advice is tied to topic id 1 and takes the user's phone number as its
		// contact, which the detail later shows as the remark.
		assertEquals("13800000001", advice.get("contactway"));

		// Pausing and resuming makes the detail reload its list, which now holds the new advice.
		topic.pause().resume();
		waitFor(() -> detail.listview.getCount() == 1);
		detail.listview.performItemClick(null, 0, 0);
		IdeaApplyDetailActivity_ shown = (IdeaApplyDetailActivity_) startNext(detail);
		waitFor(() -> text(shown, R.id.titleView).equals("加强养老服务"));
		assertEquals("建议增加社区养老床位。", text(shown, R.id.contentView));
		// The detail shows the first 16 characters of the stored applydate.
		assertEquals(advice.get("applydate").substring(0, 16), text(shown, R.id.dateView));
		assertEquals("备注：13800000001", text(shown, R.id.remarkView));
	}

	@Test
	public void surveyOpensItsPageForThisUser() {
		login("zhangming");
		SurveyListActivity_ surveys = start(SurveyListActivity_.class);
		waitFor(() -> surveys.listview.getCount() == 1);
		View row = surveys.listview.getAdapter().getView(0, null, surveys.listview);
		assertEquals("调查时间：2024-03-01至2024-03-31", ((TextView) row.findViewById(R.id.item_date)).getText().toString());
		surveys.listview.performItemClick(null, 0, 0);
		WebViewActivity_ page = (WebViewActivity_) startNext(surveys);
		assertEquals("问卷调查", text(page, R.id.actionbar_title));
		// The page URL is the server's survey file with the survey id, user id 1 and the IP from
		// AppContext appended as query parameters.
		assertEquals(server.getBaseUrl() + "files/survey1.html?id=1&userId=1&ip=" + AppContext.IP,
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}

/*
 * Tests the notice screens. These are the paged list, whose row template chooses between the
 * plain, PDF and web detail screens, and the plain detail with its text-size option and sign-up
 * period. They also include the PDF download and cache and the news page in a WebView. open passes
 * the four extras these screens read, and assertOpens checks which detail screen and id a list row
 * starts.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;
import com.michael.cpcc.protocol.API;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notice lists, a notice and its sign-up, PDF notices and news. */
public class NoticeTest extends ServerTest {

	/** the screen with the extras its caller passes (list screens: title, category, isNPC) */
	private <T extends Activity> T open(Class<T> screen, String id, String title, int category, boolean isNPC) {
		return start(screen, new Intent(context(), screen).putExtra("id", id).putExtra("title", title)
				.putExtra("category", category).putExtra("isNPC", isNPC));
	}

	private void assertOpens(Activity list, int row, Class<?> detail, String id) {
		pick(((NoticeListActivity_) list).refreshView, row);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertScreen(detail, next);
		assertEquals(id, next.getStringExtra("id"));
	}

	@Test
	public void noticeListsPageAndOpenTheirDetails() {
		login("zhangming");
		// Twenty added rows fill the first page. The last-item callback then loads the two seeded
		// rows for 22, and a further call finds nothing and shows a no-more-data toast.
		addRows("notices", 20, "title", "通知", "content", "", "category", "02", "template", "02", "isnpc", "",
				"begintime", "2023-01-01 09:00", "endtime", "");
		NoticeListActivity_ notices = open(NoticeListActivity_.class, null, "通知公告", 0, false);
		waitFor(() -> rows(notices.refreshView) == 20);
		notices.onLastItemVisible();
		waitFor(() -> rows(notices.refreshView) == 22);
		notices.onLastItemVisible();
		waitForToast("没有更多数据了");
		assertOpens(notices, 0, NoticeDetailActivity_.class, "1");
		// Row 1 has a PDF template and opens the PDF screen.
		assertOpens(notices, 1, NoticeDetailPdfActivity_.class, "2");

		NoticeListActivity_ signUps = open(NoticeListActivity_.class, null, "活动报名", 1, false);
		waitFor(() -> rows(signUps.refreshView) == 3);
		assertOpens(signUps, 0, NoticeDetailActivity_.class, "3");
		// isNPC selects the session lists, and category 2 lists news whose rows open the web-view
		// detail.
		NoticeListActivity_ npc = open(NoticeListActivity_.class, null, "两会通知", 0, true);
		waitFor(() -> rows(npc.refreshView) == 1);
		assertOpens(npc, 0, NoticeDetailActivity_.class, "6");
		NoticeListActivity_ news = open(NoticeListActivity_.class, null, "两会动态", 2, true);
		waitFor(() -> rows(news.refreshView) == 1);
		assertOpens(news, 0, NoticeDetailWebViewActivity_.class, "2");
	}

	@Test
	public void noticeDetailSignsUpInItsPeriod() {
		login("lihua");
		NoticeDetailActivity_ notice = open(NoticeDetailActivity_.class, "1", "通知公告", 0, false);
		waitFor(() -> text(notice, R.id.titleView).equals("关于召开全体会议的通知"));
		assertEquals("发布时间：2024-02-20 09:00", text(notice, R.id.dateView));
		assertEquals("定于三月五日召开全体会议，请各位委员准时参加。", text(notice, R.id.contentView).trim());
		assertEquals(View.GONE, notice.signView.getVisibility());
		click(notice, R.id.actionbar_btnright);
		((ListView) notice.optionWindow.getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
		// Item 2 of the options popup sets the title to 26 sp and the body to 22 sp; dividing the
		// pixel size by scaledDensity converts it back to sp, within 0.01.
		float sp = notice.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(26, notice.titleView.getTextSize() / sp, 0.01);
		assertEquals(22, notice.contentView.getTextSize() / sp, 0.01);

		NoticeDetailActivity_ open = open(NoticeDetailActivity_.class, "3", "活动报名", 1, false);
		waitFor(() -> text(open, R.id.signView).equals("我要报名"));
		assertEquals("活动报名时间：2024-01-01 09:00到2099-12-31 18:00", text(open, R.id.dateView));
		click(open, R.id.signView);
		// Sign-up asks for confirmation first; after OK the button reads already signed up, and it
		// still does when the notice is reopened, where a tap only shows a reminder.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick());
		confirmAlert("报名成功");
		assertEquals("您已报名", text(open, R.id.signView));
		assertEquals("2", server.first("noticeSigns", "noticeid", "3").get("userid"));
		NoticeDetailActivity_ again = open(NoticeDetailActivity_.class, "3", "活动报名", 1, false);
		waitFor(() -> text(again, R.id.signView).equals("您已报名"));
		click(again, R.id.signView);
		confirmAlert("报名已成功，如需请假，请拨打通知中的联系电话。");

		// Notice 4's sign-up period has not begun, so a tap shows a not-started message; notice
		// 5's period is over, so its button is grey and has no click listener.
		NoticeDetailActivity_ early = open(NoticeDetailActivity_.class, "4", "活动报名", 1, false);
		waitFor(() -> text(early, R.id.signView).equals("我要报名"));
		click(early, R.id.signView);
		confirmAlert("未开始报名，不能进行操作");
		NoticeDetailActivity_ closed = open(NoticeDetailActivity_.class, "5", "活动报名", 1, false);
		waitFor(() -> text(closed, R.id.signView).equals("我要报名"));
		assertEquals(Color.GRAY, closed.signView.getCurrentTextColor());
		assertFalse(closed.signView.performClick());
	}

	@Test
	public void pdfNoticeIsDownloadedOnceAndShown() {
		login("zhangming");
		NoticeDetailPdfActivity_ first = open(NoticeDetailPdfActivity_.class, "2", "通知公告", 0, false);
		waitFor(() -> text(first, R.id.pdfView).equals("第1页，共1页"));
		assertEquals("年度工作要点", text(first, R.id.titleView));
		// The first open saves the PDF to the file that API.getPdfFile returns.
		assertTrue(API.getPdfFile("2").length() > 0);

		// Replacing the server file with bytes that are not a PDF does not affect the second open,
		// which shows the cached copy.
		server.addFile("notice2.pdf", "no pdf".getBytes());
		NoticeDetailPdfActivity_ cached = open(NoticeDetailPdfActivity_.class, "2", "通知公告", 0, false);
		waitFor(() -> text(cached, R.id.pdfView).equals("第1页，共1页"));

		// Deleting the cache forces a new download of the bad bytes, which fail to parse and leave
		// the page label empty.
		assertTrue(API.getPdfFile("2").delete());
		NoticeDetailPdfActivity_ broken = open(NoticeDetailPdfActivity_.class, "2", "通知公告", 0, false);
		waitForToast("无法解析该pdf文件");
		assertEquals("", text(broken, R.id.pdfView));

		NoticeDetailPdfActivity_ missing = open(NoticeDetailPdfActivity_.class, "99", "通知公告", 0, false);
		// For an unknown id the test only waits for the progress dialog to close.
		waitFor(() -> !missing.pd.isShowing());
	}

	@Test
	public void newsDetailLoadsTheArticlePage() {
		login("zhangming");
		NoticeDetailWebViewActivity_ news = open(NoticeDetailWebViewActivity_.class, "1", "政协动态", 2, false);
		waitFor(() -> text(news, R.id.titleView).equals("省政协召开常委会议"));
		assertEquals("王记者  政协报  2024-03-02 10:00", text(news, R.id.dateView));
		WebView web = (WebView) news.findViewById(R.id.webview);
		// The article loads from the server's HTML file URL with JavaScript enabled.
		assertEquals(server.getBaseUrl() + "files/dynamic1.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(server.hasFile("dynamic1.html"));
	}
}

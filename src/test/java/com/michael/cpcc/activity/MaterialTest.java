/*
 * Tests the document screens: the category pager, whose tabs load their lists only when shown; a
 * filtered document list and the favourites list, chosen by the type extra; and the document
 * detail's collect, recommend and comment actions. list builds the extras the list screen reads,
 * and server rows show what each action stored.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;

import org.junit.Test;

/** Document categories, lists, favourites, and a document's detail and comments. */
public class MaterialTest extends ServerTest {

	/**
	 * type 1 selects favourites, as the Me tab's entry passes; 0 gives a plain list filtered by lb
	 * and lx.
	 */
	private MaterialListActivity_ list(String title, String lb, String lx, int type) {
		return start(MaterialListActivity_.class, new Intent(context(), MaterialListActivity_.class)
				.putExtra("title", title).putExtra("lb", lb).putExtra("lx", lx).putExtra("type", type));
	}

	@Test
	public void categoryTabsLoadTheirListsWhenShown() {
		login("zhangming");
		// Twenty added rows fill the first page, so a second page exists.
		addRows("files", 20, "bt", "讲话", "fbsj", "2023-01-01 09:00", "lb", "speech", "lx", "01", "template", "02",
				"auditstatus", "1", "cppccunitid", "1");
		MaterialCategoryActivity_ screen = start(MaterialCategoryActivity_.class,
				new Intent(context(), MaterialCategoryActivity_.class).putExtra("title", "讲话文件").putExtra("id", "U750000"));
		waitFor(() -> screen.pager.getAdapter().getCount() == 2);
		assertEquals("委员发言", screen.pager.getAdapter().getPageTitle(1));
		PullToRefreshListView first = (PullToRefreshListView) screen.pager.findViewWithTag("item-0");
		PullToRefreshListView second = (PullToRefreshListView) screen.pager.findViewWithTag("item-1");
		waitFor(() -> rows(first) == 20);
		assertEquals("2024-03-05", cell(first, 0, R.id.item_date));
		// Row 0 has a 2024 date, not one of the added 2023 rows, so newer rows come first; the
		// second tab reports -1 because nothing loads until it is shown.
		assertEquals(-1, rows(second));
		// Pulling up loads the next page, taking the count from 20 to 22.
		screen.onPullUpToRefresh(first);
		waitFor(() -> rows(first) == 22);

		screen.pager.setCurrentItem(1);
		waitFor(() -> rows(second) == 1);
		pick(second, 0);
		MaterialDetail3Activity_ video = (MaterialDetail3Activity_) startNext(screen);
		waitFor(() -> text(video, R.id.titleView).equals("委员视察纪实"));
		// The video view's tag holds the full file URL built on the server's base URL.
		assertEquals(server.getBaseUrl() + "files/file3.mp4", video.findViewById(R.id.contentView).getTag());
	}

	@Test
	public void documentListAndMyFavourites() {
		login("zhangming");
		MaterialListActivity_ files = list("会务资料", "conferenceInfo", "U00111303", 0);
		waitFor(() -> rows(files.refreshView) == 1);
		assertEquals("大会会务须知", cell(files.refreshView, 0, R.id.item_name));
		// The list shows only the month and day.
		assertEquals("03-01", cell(files.refreshView, 0, R.id.item_date));
		pick(files.refreshView, 0);
		Intent next = shadowOf(files).getNextStartedActivity();
		assertScreen(MaterialDetail2Activity_.class, next);
		assertEquals("5", next.getStringExtra("id"));

		MaterialListActivity_ mine = list("我的收藏", "", "", 1);
		waitFor(() -> rows(mine.refreshView) == 1);
		assertEquals("大会会务须知", cell(mine.refreshView, 0, R.id.item_name));
		login("lihua");
		// Another user has no favourites, so the list only shows a no-data toast.
		list("我的收藏", "", "", 1);
		waitForToast("暂无数据");
	}

	@Test
	public void documentDetailCollectsRecommendsAndTakesComments() {
		login("lihua");
		MaterialListActivity_ files = list("领导讲话", "speech", "01", 0);
		waitFor(() -> rows(files.refreshView) > 1);
		pick(files.refreshView, 0);
		MaterialDetail1Activity_ pdf = (MaterialDetail1Activity_) startNext(files);
		// Row 0 opens the PDF viewer and row 1 the text detail, so the screen depends on the row.
		waitFor(() -> text(pdf, R.id.pdfView).equals("第1页，共1页"));
		pick(files.refreshView, 1);
		MaterialDetail2Activity_ detail = (MaterialDetail2Activity_) startNext(files);
		waitFor(() -> text(detail, R.id.titleView).equals("关于加强委员履职的意见"));
		assertEquals("委员应当积极履职。", text(detail, R.id.contentView).trim());
		assertEquals("1", text(detail, R.id.lookView));

		// Collecting twice adds and then removes the server row; recommending twice keeps a single
		// row, and the second attempt gets an already-recommended toast.
		click(detail, R.id.collectView);
		waitForToast("收藏成功!");
		assertEquals("2", server.first("fileCollects", "fileid", "2").get("userid"));
		click(detail, R.id.collectView);
		waitForToast("取消收藏成功!");
		assertNull(server.first("fileCollects", "fileid", "2"));
		click(detail, R.id.zanView);
		waitForToast("推荐成功!");
		assertEquals("1", text(detail, R.id.zanView));
		click(detail, R.id.zanView);
		waitForToast("您已经推荐过了");
		assertEquals(1, server.find("fileRecommends", "fileid", "2").size());

		click(detail, R.id.lookView);
		MaterialCommentsActivity_ comments = (MaterialCommentsActivity_) startNext(detail);
		waitFor(() -> text(comments, R.id.headerView).equals("1条评论"));
		click(detail, R.id.commentView);
		Activity submit = startNext(detail);
		click(submit, R.id.actionbar_btnright);
		waitForToast("请输入评论内容");
		type(submit, R.id.textView, "赞同");
		click(submit, R.id.actionbar_btnright);
		confirmAlert("谢谢您的评论!");
		assertTrue(submit.isFinishing());
		assertEquals("赞同", server.find("fileComments", "fileid", "2").get(1).get("nr"));
		// Feeds the comment screen's result back to the detail, which then shows the count raised
		// from 1 to 2.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(submit).getResultCode(), null);
		assertEquals("2", text(detail, R.id.lookView));
	}
}

/*
 * Covers message lists and member circles. Unread message titles are black and read ones grey;
 * opening a message marks it read on the server, and a long press deletes it after confirmation. A
 * circle's detail lists its posts under the circle content. post reads a row by index, tap clicks
 * a control in a row, and openCircle reaches a detail with two posts loaded. Likes, comment
 * listing, the comment box and new posts are checked against both the views and the server rows.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;

import org.junit.Test;

/** Messages and the members' circle. */
public class MessageTest extends ServerTest {

	/**
	 * Builds a fresh row view from the adapter, so the colour reflects the adapter's current data
	 * rather than a stale child.
	 */
	private int titleColor(MessageListActivity_ list, int row) {
		View view = list.mAdapter.getView(row, null, list.refreshView.getRefreshableView());
		return ((TextView) view.findViewById(R.id.notice_title)).getCurrentTextColor();
	}

	@Test
	public void messagesOpenAsReadAndDeleteOnLongPress() {
		login("zhangming");
		MessageListActivity_ list = start(MessageListActivity_.class,
				new Intent(context(), MessageListActivity_.class).putExtra("category", 9).putExtra("title", "消息提醒"));
		waitFor(() -> rows(list.refreshView) == 2);
		assertEquals(Color.BLACK, titleColor(list, 0));
		// Row 0 is unread and black and row 1 is read and grey; picking row 0 greys it at once and
		// sets its server status to yd.
		assertEquals(0xFF888888, titleColor(list, 1));

		pick(list.refreshView, 0);
		assertEquals(0xFF888888, titleColor(list, 0));
		MessageDetailActivity_ detail = (MessageDetailActivity_) startNext(list);
		waitFor(() -> text(detail, R.id.titleView).equals("请提交年度履职报告"));
		assertEquals("2024-03-06", text(detail, R.id.dateView));
		assertEquals("消息提醒", text(detail, R.id.actionbar_title));
		assertEquals("yd", server.first("messages", "id", "1").get("zt"));

		ListView lv = list.refreshView.getRefreshableView();
		// Calls the listener directly with list position 2 and id 1; the confirmed delete removes
		// message 2 from the server and leaves one row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 1);
		confirmAlert("确定要删除吗?");
		waitFor(() -> rows(list.refreshView) == 1);
		assertNull(server.first("messages", "id", "2"));
	}

	/** the post row at index (newest first) of the circle's list */
	private View post(ThemeDetailActivity_ detail, int index) {
		idle();
		// Adds 1 because list position 0 is not a post, and subtracts the first visible position
		// because getChildAt counts only visible children.
		return detail.listview.getChildAt(index + 1 - detail.listview.getFirstVisiblePosition());
	}

	private boolean tap(View row, int id) {
		// Returns whether a click listener ran, which lets tests assert that a control is
		// disabled.
		boolean clicked = row.findViewById(id).performClick();
		idle();
		return clicked;
	}

	private ThemeDetailActivity_ openCircle() {
		ThemeCircleListActivity_ circles = start(ThemeCircleListActivity_.class);
		waitFor(() -> circles.listview.getCount() == 2);
		circles.listview.performItemClick(null, 0, 0);
		ThemeDetailActivity_ detail = (ThemeDetailActivity_) startNext(circles);
		// Three entries means the top entry plus two posts; the content check ensures the circle's
		// own data has also arrived.
		waitFor(() -> detail.listview.getCount() == 3 && detail.contentView.getText().length() > 0);
		return detail;
	}

	@Test
	public void circlePostsTakeLikesAndComments() {
		login("zhangming");
		ThemeDetailActivity_ detail = openCircle();
		assertEquals("关注生态环境保护的委员交流圈。", detail.contentView.getText().toString());
		assertTrue(server.hasFile("theme1.png"));
		assertEquals("河道治理调研", ((TextView) post(detail, 1).findViewById(R.id.item_title)).getText().toString());

		// A like raises the count to 2 and switches to the highlighted icon. It also disables the
		// button, so a second tap does nothing and the server keeps one like from this user.
		assertTrue(tap(post(detail, 1), R.id.zanView));
		waitForToast("点赞成功！");
		TextView zan = (TextView) post(detail, 1).findViewById(R.id.zanView);
		assertEquals("点赞(2)", zan.getText().toString());
		assertEquals(R.drawable.material_zan_hl, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());
		assertFalse(tap(post(detail, 1), R.id.zanView));
		assertEquals(1, server.where("themeZans", "bbsid", "1", "userid", "1").size());

		tap(post(detail, 1), R.id.lookView);
		waitFor(() -> ((LinearLayout) post(detail, 1).findViewById(R.id.commentContainer)).getChildCount() == 1);
		TextView comment = (TextView) ((LinearLayout) post(detail, 1).findViewById(R.id.commentContainer)).getChildAt(0);
		assertEquals("李华：赞同。", comment.getText().toString());
		// The newest post has no comments, so listing them only shows a toast.
		tap(post(detail, 0), R.id.lookView);
		waitForToast("暂无评论");

		tap(post(detail, 0), R.id.commentView);
		assertEquals(View.VISIBLE, detail.commentView.getVisibility());
		// With the comment box open, back closes the box and returns true instead of finishing the
		// screen.
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, detail.commentView.getVisibility());
		assertFalse(detail.isFinishing());
		tap(post(detail, 0), R.id.commentView);
		// An empty comment is rejected; a sent one hides the box and is stored under post id 2.
		click(detail, R.id.commentSubmit);
		waitForToast("请输入评论内容");
		type(detail, R.id.commentValue, "支持");
		click(detail, R.id.commentSubmit);
		waitForToast("评论成功！");
		assertEquals(View.GONE, detail.commentView.getVisibility());
		assertEquals("支持", server.first("themeComments", "bbsid", "2").get("nr"));
	}

	@Test
	public void newPostIsSentAndListed() {
		login("zhangming");
		ThemeDetailActivity_ detail = openCircle();
		click(detail, R.id.actionbar_btnright);
		// Peeked first because startNext takes the intent, and the same intent is needed for
		// receiveResult below.
		Intent next = shadowOf(detail).peekNextStartedActivityForResult().intent;
		ThemeSubmitActivity_ submit = (ThemeSubmitActivity_) startNext(detail);
		click(submit, R.id.actionbar_btnright);
		waitForToast("请输入标题");
		type(submit, R.id.titleView, "湿地保护");
		click(submit, R.id.actionbar_btnright);
		waitForToast("请输入内容");
		type(submit, R.id.contentView, "建议划定湿地保护红线。");
		click(submit, R.id.actionbar_btnright);
		confirmAlert("提交成功！");
		assertTrue(submit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		assertEquals("1", server.first("themePosts", "bt", "湿地保护").get("themeid"));

		// A RESULT_OK return makes the detail reload, putting the new post at index 0.
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, null);
		waitFor(() -> detail.listview.getCount() == 4);
		assertEquals("湿地保护", ((TextView) post(detail, 0).findViewById(R.id.item_title)).getText().toString());
	}
}

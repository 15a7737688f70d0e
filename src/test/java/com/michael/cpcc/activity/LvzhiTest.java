/*
 * Exercises the duty-record screens for a logged-in member. It covers the record list and the
 * three detail screens that a row opens by its type, the search screen's filters, the per-record
 * and whole-year feedback forms, and the assessment list. The @Before login gives every test the
 * same member, and server rows confirm what the forms stored.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Duty records (履职) of the member 张明. */
public class LvzhiTest extends ServerTest {

	@Before
	public void member() {
		login("zhangming");
	}

	@Test
	public void myRecordsOpenByMeetingTypeAndSearch() {
		LvzhiMyListActivity_ list = start(LvzhiMyListActivity_.class);
		// The seeded list has three records that open different screens: row 0, a plenary meeting,
		// opens the meeting detail; row 1 opens the item detail with two name grids; row 2 opens
		// the document detail.
		waitFor(() -> rows(list.refreshView) == 3);
		assertEquals("[全体会议]", cell(list.refreshView, 0, R.id.item_desc));

		pick(list.refreshView, 0);
		LvzhiMyDetailActivity_ meeting = (LvzhiMyDetailActivity_) startNext(list);
		waitFor(() -> rows(meeting.refreshView) == 1 && text(meeting, R.id.malocale).equals("地点：省人民大会堂"));
		assertEquals("时间：2024-01-20至2024-01-24", text(meeting, R.id.startendtime));
		assertEquals("届次：十一届二次会议", text(meeting, R.id.periodtimes));
		pick(meeting.refreshView, 0);
		LvzhiMyDetail2Activity_ sub = (LvzhiMyDetail2Activity_) startNext(meeting);
		waitFor(() -> text(sub, R.id.titleView).equals("开幕大会"));
		// A sub-item reached from a meeting hides its container.
		assertEquals(View.GONE, sub.findViewById(R.id.container).getVisibility());

		pick(list.refreshView, 1);
		LvzhiMyDetail2Activity_ item = (LvzhiMyDetail2Activity_) startNext(list);
		waitFor(() -> item.gridview1.getAdapter() != null);
		assertEquals(2, item.gridview1.getAdapter().getCount());
		assertEquals("王芳", item.gridview1.getAdapter().getItem(1));
		assertEquals("李华", item.gridview2.getAdapter().getItem(0));
		((RadioButton) item.findViewById(R.id.radio2)).setChecked(true);
		// Checking radio2 swaps the first grid's names, so position 0 now holds a different
		// person.
		assertEquals("赵强", item.gridview1.getAdapter().getItem(0));
		// With an id that loads nothing, switching the radio leaves the grid with no adapter.
		LvzhiMyDetail2Activity_ unloaded = start(LvzhiMyDetail2Activity_.class,
				new Intent(context(), LvzhiMyDetail2Activity_.class).putExtra("resumptionid", "99"));
		((RadioButton) unloaded.findViewById(R.id.radio2)).setChecked(true);
		assertNull(unloaded.gridview1.getAdapter());

		pick(list.refreshView, 2);
		LvzhiMyDetail3Activity_ doc = (LvzhiMyDetail3Activity_) startNext(list);
		waitFor(() -> text(doc, R.id.resultView).equals("已立案"));
		assertEquals("提交人：张明", text(doc, R.id.cyname));
		assertEquals("履职类型：提交提案", text(doc, R.id.contentView));

		click(list, R.id.actionbar_btnright);
		// The keyword and three spinner positions filter the list to one record, and reopening the
		// search shows the same values, so the list passes its last criteria back.
		sendSearch(list, "乡村", 1, 1, 2);
		waitFor(() -> rows(list.refreshView) == 1);
		assertEquals("乡村振兴专题调研", cell(list.refreshView, 0, R.id.item_title));
		pick(list.refreshView, 0);
		assertScreen(LvzhiMyDetail3Activity_.class, shadowOf(list).getNextStartedActivity());
		click(list, R.id.actionbar_btnright);
		LvzhiSearchActivity_ again = (LvzhiSearchActivity_) startNext(list);
		assertEquals(1, again.spinner1View.getSelectedItemPosition());
		assertEquals(1, again.spinner2View.getSelectedItemPosition());
		assertEquals(2, again.spinner3View.getSelectedItemPosition());
		assertEquals("乡村", text(again, R.id.search1View));
	}

	@Test
	public void feedbackOnARecordAndOnTheWhole() {
		LvzhiMyDetail3Activity_ doc = start(LvzhiMyDetail3Activity_.class,
				new Intent(context(), LvzhiMyDetail3Activity_.class).putExtra("resumptionid", "3"));
		click(doc, R.id.actionbar_btnright);
		LvzhiFeedbackActivity_ form = (LvzhiFeedbackActivity_) startNext(doc);
		click(form, R.id.actionbar_btnright);
		waitForToast("请输入反馈内容");
		// Builds 251 copies of one character, one more than the 250 the form allows.
		type(form, R.id.contentView, new String(new char[251]).replace('\0', '记'));
		click(form, R.id.actionbar_btnright);
		waitForToast("反馈内容不能超过250个字");
		type(form, R.id.contentView, "提交时间有误");
		click(form, R.id.actionbar_btnright);
		confirmAlert("反馈成功！");
		assertTrue(form.isFinishing());
		assertEquals("提交时间有误", server.first("lvzhiFeedbacks", "resumptionid", "3").get("content"));

		LvzhiMyListActivity_ list = start(LvzhiMyListActivity_.class);
		click(list, R.id.btnSubmit);
		LvzhiFeedback2Activity_ whole = (LvzhiFeedback2Activity_) startNext(list);
		type(whole, R.id.contentView, "本年度履职记录完整");
		click(whole, R.id.actionbar_btnright);
		confirmAlert("反馈成功！");
		assertTrue(whole.isFinishing());
		Map<String, String> stored = server.first("lvzhiFeedbacks", "content", "本年度履职记录完整");
		// Whole-year feedback is stored with an empty record id and the member's user id 1.
		assertEquals("", stored.get("resumptionid"));
		assertEquals("1", stored.get("userid"));
	}

	@Test
	public void assessmentOfTheChosenSessionAndMeeting() {
		LvzhiCreditListActivity_ credits = start(LvzhiCreditListActivity_.class);
		waitFor(() -> rows(credits.refreshView) == 2);
		assertEquals("出席全体会议", cell(credits.refreshView, 0, R.id.item_name));
		assertEquals("10", cell(credits.refreshView, 0, R.id.item_date));
		click(credits, R.id.actionbar_btnright);
		// Spinner positions 0 and 3 narrow the list to one entry; 0 and 0 give three, more than
		// the two on first load, so the default view is filtered too.
		sendSearch(credits, "", 0, 3);
		waitFor(() -> rows(credits.refreshView) == 1);
		assertEquals("参加专题调研", cell(credits.refreshView, 0, R.id.item_name));
		click(credits, R.id.actionbar_btnright);
		sendSearch(credits, "", 0, 0);
		waitFor(() -> rows(credits.refreshView) == 3);
	}
}

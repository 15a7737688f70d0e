/*
 * Exercises the proposal screens against the stub server as the member account, whose proposer id
 * is 21. It covers submitting with a lead proposer and seconders, the paged and searchable
 * proposal list, detail tabs that load when first shown, the member's own lead and seconded
 * proposals, handling feedback, and session statistics. Before each test it clears the static
 * state in AppContext and AppConfig and reloads the proposer id and the current period the way the
 * dashboard would, because the screens read those statics instead of fetching them. After each
 * test the proposals table is trimmed back to its seeded rows.
 */
package com.michael.cpcc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.ServerTest;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.ProposalModel;
import com.michael.cpcc.protocol.API;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Proposals, as the dashboard tab opens them for the member 张明 (proposer 21). */
public class ProposalTest extends ServerTest {

	/**
	 * Snapshot of the seeded proposals; dropAddedProposals restores the table to it.
	 */
	private List<Map<String, String>> seeded;

	/** what the dashboard tab does first: the member's proposer id and the current session */
	@Before
	public void memberAndSession() {
		login("zhangming");
		seeded = new ArrayList<Map<String, String>>(server.table("proposals"));
		// Clearing the cached people list makes the first choose call load it from the server.
		// Clearing the proposer id and the period makes the wait below prove that both values came
		// from this test's own requests, not from an earlier test.
		AppContext.AllPeoples = null;
		AppContext.PROPOSER_ID = "";
		AppConfig.DEFAULT_PERIODSESSION = 0;
		ProposalModel model = new ProposalModel(context());
		// Both requests report to this one listener, so the url tells the responses apart. The
		// period response stores its first row as the period map and as the current session code;
		// any other non-empty response supplies the proposer id from its first row.
		model.addResponseListener((url, jo, status) -> {
			List<Map<String, String>> items = XmlParseUtils.getBody(XmlParseUtils.getMap(jo));
			if (API.PROPOSAL_PERIOD.equals(url)) {
				AppConfig.setPeriodMap(items.get(0));
				AppConfig.DEFAULT_PERIODSESSION = StringUtils.toInt(AppConfig.getPeriodCode(0), 113);
			} else if (items.size() > 0) {
				AppContext.PROPOSER_ID = items.get(0).get("id");
			}
		});
		// The two requests may finish in either order, so the wait holds until both statics have
		// their values: id 21 and session 113.
		model.getProposerId();
		model.getPeriod();
		waitFor(() -> AppContext.PROPOSER_ID.equals("21") && AppConfig.DEFAULT_PERIODSESSION == 113);
	}

	@After
	public void dropAddedProposals() {
		// Removes the proposals added by the submit form or by addRows, so the row counts in later
		// tests match the seed.
		server.table("proposals").retainAll(seeded);
	}

	/**
	 * type selects what the shared list screen shows, for example AppConfig.TYPE_PROPOSAL_LIST or
	 * TYPE_PROPOSAL_FEEDBACK.
	 */
	private LvzhiListActivity_ list(String title, int type) {
		return start(LvzhiListActivity_.class, new Intent(context(), LvzhiListActivity_.class).putExtra("title", title).putExtra("type", type));
	}

	/** the row's view at position of a list */
	private View row(ListView list, int position) {
		// Builds a fresh row view from the adapter, so its texts reflect the data at this
		// position. On the refreshable ListViews the tests read the first data row at position 1.
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** the proposer picked from the people screen that submit opened, by name prefix and row */
	private void choose(ProposalSubmitActivity_ submit, String prefix, int row) {
		// If the people list is already cached statically, the picker must show it at once, which
		// the assert checks before any waiting.
		boolean cached = AppContext.AllPeoples != null;
		ProposalPeoplesActivity_ people = (ProposalPeoplesActivity_) startNext(submit);
		if (cached) {
			assertNotNull(people.listview.getAdapter());
		}
		waitFor(() -> people.listview.getAdapter() != null);
		type(people, R.id.searchValue, prefix);
		// Clicking a row makes the picked person the picker's result. Robolectric does not pass
		// results between activities, so the result is handed to submit by hand, together with the
		// request intent submit started.
		people.listview.performItemClick(null, row, row);
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, shadowOf(people).getResultCode(),
				shadowOf(people).getResultIntent());
	}

	/** the search screen that list opened, filled in and sent back to it */
	private void search(Activity list, int session, int category, String summary, String name) {
		LvzhiSearchActivity_ search = (LvzhiSearchActivity_) startNext(list);
		// Spinner selections are positions within their lists; idle lets the selections take
		// effect before the text fields are filled.
		search.spinner1View.setSelection(session);
		search.spinner2View.setSelection(category);
		idle();
		type(search, R.id.search1View, summary);
		type(search, R.id.search2View, name);
		click(search, R.id.btnSubmit);
		// The search screen's result goes back to list, which then reruns its query with those
		// criteria.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
	}

	private void tab(TabPageIndicator indicator, int index) {
		// Clicks the tab at index in the indicator's first child and processes the click before
		// returning.
		assertTrue(((ViewGroup) indicator.getChildAt(0)).getChildAt(index).performClick());
		idle();
	}

	@Test
	public void submitProposalWithLeadAndSeconders() {
		ProposalSubmitActivity_ submit = start(ProposalSubmitActivity_.class);
		// Validation runs in a fixed order: summary, then body text, then lead proposer. Each
		// failure shows a toast, and nothing is sent.
		click(submit, R.id.actionbar_btnright);
		waitForToast("请输入案由");
		type(submit, R.id.summaryView, "关于发展夜间经济的建议");
		click(submit, R.id.actionbar_btnright);
		waitForToast("请输入正文");
		type(submit, R.id.textView, "建议延长商业街营业时间。");
		((CheckBox) submit.findViewById(R.id.basis1View)).setChecked(true);
		((CheckBox) submit.findViewById(R.id.basis3View)).setChecked(true);
		// The two boxes checked above are stored later as the basis value "01,03".
		click(submit, R.id.actionbar_btnright);
		waitForToast("请选择提案领衔人");

		click(submit, R.id.lingxianIdView);
		choose(submit, "张", 0);
		// Opening the picker once filled the static people cache with all five people.
		assertEquals(5, AppContext.AllPeoples.size());
		assertEquals("张明", text(submit, R.id.lingxianIdView));
		for (String prefix : new String[] { "王", "赵", "王" }) {
			// The touch lands one pixel inside the seconder field's right padding, where a tap
			// opens the picker that choose then works in.
			float x = submit.fuyiIdView.getWidth() - submit.fuyiIdView.getPaddingRight() - 1;
			submit.fuyiIdView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
			// The first and third picks take row 1 under the same prefix, so the third picks a
			// person who is already listed, and the field still shows each seconder only once.
			choose(submit, prefix, prefix.equals("王") ? 1 : 0);
		}
		assertEquals("王芳;赵强", text(submit, R.id.fuyiIdView));
		submit.fuyiIdView.setSelection(2);
		// With the cursor at position 2, just after the first name, one delete key removes the
		// whole name and its separator, leaving only the second seconder.
		submit.fuyiIdView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("赵强", text(submit, R.id.fuyiIdView));

		// Builds a 301-character summary, one past the 300-character limit, so the length check
		// fails before anything is sent.
		type(submit, R.id.summaryView, new String(new char[301]).replace('\0', '案'));
		click(submit, R.id.actionbar_btnright);
		waitForToast("案由不能超过300个字");
		type(submit, R.id.summaryView, "关于发展夜间经济的建议");
		click(submit, R.id.actionbar_btnright);
		confirmAlert("提交成功！");
		assertTrue(submit.isFinishing());
		Map<String, String> stored = server.first("proposals", "summary", "关于发展夜间经济的建议");
		// The stored values are the basis codes of the two checked boxes, lead id 21, the
		// remaining seconder's id 24, the session 113 loaded in setup, and the submitting user 1.
		assertEquals("01,03", stored.get("basis"));
		assertEquals("21", stored.get("lingxianid"));
		assertEquals("24", stored.get("fuyiid"));
		assertEquals("113", stored.get("periodsession"));
		assertEquals("1", stored.get("userid"));
	}

	@Test
	public void proposalQueryPagesSearchesAndOpensPublicOnes() {
		// Twenty public, filed proposals of session 113 fill the first page; the four seeded
		// proposals arrive with the next page, making 24 rows.
		addRows("proposals", 20, "number", "", "summary", "补充提案", "text", "", "periodsession", "113", "category", "2", "column", "",
				"lingxianid", "24", "fuyiid", "", "status", "已立案", "isopen", "1");
		LvzhiListActivity_ list = list("提案列表", AppConfig.TYPE_PROPOSAL_LIST);
		waitFor(() -> rows(list.refreshView) == 20);
		assertEquals("提案列表", text(list, R.id.actionbar_title));
		// Position 3 on the refreshable ListView, whose data rows start at position 1, is the
		// third proposal in the list.
		assertEquals("领衔人：民盟省委会", rowText(row(list.refreshView.getRefreshableView(), 3), R.id.item_desc));
		pick(list.refreshView, 2);
		// A proposal that is not public shows a toast and starts no screen; a public one opens the
		// detail screen with its id.
		waitForToast("此提案不公开");
		assertNull(shadowOf(list).getNextStartedActivity());
		pick(list.refreshView, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertScreen(ProposalDetailActivity_.class, detail);
		assertEquals("1", detail.getStringExtra("proposalId"));
		list.onLastItemVisible();
		waitFor(() -> rows(list.refreshView) == 24);

		click(list, R.id.actionbar_btnright);
		// The search uses session position 1, category position 4, a summary keyword and a
		// lead-name prefix; only one seeded proposal matches, and the filler rows match neither
		// text.
		search(list, 1, 4, "医疗", "张");
		waitFor(() -> rows(list.refreshView) == 1);
		assertEquals("关于完善医疗保障制度的提案", rowText(row(list.refreshView.getRefreshableView(), 1), R.id.item_title));
		click(list, R.id.actionbar_btnright);
		// Reopening the search screen shows the criteria of the previous search.
		LvzhiSearchActivity_ again = (LvzhiSearchActivity_) startNext(list);
		assertEquals(1, again.spinner1View.getSelectedItemPosition());
		assertEquals(4, again.spinner2View.getSelectedItemPosition());
		assertEquals("医疗", text(again, R.id.search1View));
		assertEquals("张", text(again, R.id.search2View));
	}

	@Test
	public void detailTabsLoadWhenFirstShown() {
		ProposalDetailActivity_ detail = start(ProposalDetailActivity_.class,
				new Intent(context(), ProposalDetailActivity_.class).putExtra("proposalId", "1"));
		waitFor(() -> text(detail, R.id.summary).equals("关于加快数字经济发展的建议"));
		assertEquals("领衔人：张明", text(detail, R.id.lingxianname));
		assertEquals("十一届三次会议 不民生", text(detail, R.id.periodsession));
		assertEquals("提案类别：经济建设", text(detail, R.id.category));
		assertEquals("附议人：王芳", text(detail, R.id.fuyiname));
		assertEquals("会办单位：省经信厅", text(detail, R.id.huibanname));
		// The tabs are children of the pager, and the units tab has no adapter until it is first
		// selected.
		ListView units = (ListView) detail.pager.getChildAt(1);
		assertNull(units.getAdapter());
		tab(detail.indicator, 1);
		waitFor(() -> units.getAdapter() != null);
		assertEquals(2, units.getAdapter().getCount());
		assertEquals("承办单位：省发改委", rowText(row(units, 0), R.id.shortname));
		tab(detail.indicator, 2);
		ListView feedback = (ListView) detail.pager.getChildAt(2);
		waitFor(() -> feedback.getAdapter() != null);
		assertEquals("基本满意", rowText(row(feedback, 0), R.id.resultfeedback));

		// Proposal 4 has no handling units, so selecting that tab shows the empty-data toast and
		// leaves its list without an adapter.
		ProposalDetailActivity_ empty = start(ProposalDetailActivity_.class,
				new Intent(context(), ProposalDetailActivity_.class).putExtra("proposalId", "4"));
		waitFor(() -> text(empty, R.id.summary).equals("关于治理太湖水环境的提案"));
		tab(empty.indicator, 1);
		waitForToast(empty.getString(R.string.error_data_null));
		assertNull(((ListView) empty.pager.getChildAt(1)).getAdapter());
	}

	@Test
	public void myProposalsLeadThenSeconded() {
		ProposalListActivity_ mine = start(ProposalListActivity_.class);
		// The three rows are the member's lead proposals followed by the seconded ones.
		waitFor(() -> rows(mine.refreshView) == 3);
		ListView lv = mine.refreshView.getRefreshableView();
		// A section caption appears only on the first row of each group: position 1 opens the lead
		// group, position 2 hides the caption, and position 3 opens the seconded group.
		assertEquals("领衔提案", rowText(row(lv, 1), R.id.item_split));
		assertEquals("关于治理太湖水环境的提案", rowText(row(lv, 2), R.id.item_title));
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.item_split).getVisibility());
		assertEquals("附议提案", rowText(row(lv, 3), R.id.item_split));
		pick(mine.refreshView, 2);
		assertEquals("2", shadowOf(mine).getNextStartedActivity().getStringExtra("proposalId"));

		click(mine, R.id.actionbar_btnright);
		// peek leaves the intent queued, so search can still start the search screen from it; the
		// screen is opened with type 2 for this list.
		assertEquals(2, shadowOf(mine).peekNextStartedActivity().getIntExtra("type", 0));
		// Only session position 1 narrows the list, with category position 0 and empty texts,
		// leaving one lead proposal that is still under the lead caption.
		search(mine, 1, 0, "", "");
		waitFor(() -> rows(mine.refreshView) == 1);
		assertEquals("关于完善医疗保障制度的提案", rowText(row(lv, 1), R.id.item_title));
		assertEquals("领衔提案", rowText(row(lv, 1), R.id.item_split));
	}

	@Test
	public void feedbackOpensWithEarlierAnswerAndIsStored() {
		LvzhiListActivity_ list = list("提案反馈", AppConfig.TYPE_PROPOSAL_FEEDBACK);
		waitFor(() -> rows(list.refreshView) == 2);
		pick(list.refreshView, 0);
		// The first row already has feedback, so the form opens filled with the earlier choices
		// and text.
		ProposalFeedbackActivity_ answered = (ProposalFeedbackActivity_) startNext(list);
		waitFor(() -> text(answered, R.id.feedbackText).equals("希望继续跟进落实"));
		assertEquals(R.id.attitudes1, answered.attitudesGroup.getCheckedRadioButtonId());
		assertEquals(R.id.result2, answered.resultGroup.getCheckedRadioButtonId());

		pick(list.refreshView, 1);
		ProposalFeedbackActivity_ form = (ProposalFeedbackActivity_) startNext(list);
		assertEquals("关于加强养老服务体系建设的提案", text(form, R.id.feedbackTitle));
		click(form, R.id.actionbar_btnright);
		// The form checks in order: attitude, then result, then text, with an alert for each
		// missing one.
		confirmAlert("请选择对办理态度反馈");
		((RadioButton) form.findViewById(R.id.attitudes3)).setChecked(true);
		click(form, R.id.actionbar_btnright);
		confirmAlert("请选择对办理结果反馈");
		((RadioButton) form.findViewById(R.id.result2)).setChecked(true);
		click(form, R.id.actionbar_btnright);
		confirmAlert("请输入反馈意见");
		type(form, R.id.feedbackText, "办理不够及时");
		click(form, R.id.actionbar_btnright);
		confirmAlert("谢谢您的反馈！");
		assertTrue(form.isFinishing());

		ProposalDetailActivity_ detail = start(ProposalDetailActivity_.class,
				new Intent(context(), ProposalDetailActivity_.class).putExtra("proposalId", "2"));
		// The feedback tab of proposal 2 lists the answer just stored, with the member's name and
		// the labels of the two checked buttons.
		tab(detail.indicator, 2);
		ListView feedback = (ListView) detail.pager.getChildAt(2);
		waitFor(() -> feedback.getAdapter() != null);
		View mine = row(feedback, 0);
		assertEquals("张明", rowText(mine, R.id.proposerName));
		assertEquals("不满意", rowText(mine, R.id.attitudesfeedback));
		assertEquals("基本满意", rowText(mine, R.id.resultfeedback));
		assertEquals("办理不够及时", rowText(mine, R.id.feedbacktext));
	}

	/** whether all three tabs show the session's total */
	private boolean shows(List<View> tabs, String session, int total) {
		return rowText(tabs.get(0), R.id.totalView).equals(session + "提案统计\n" + total)
				&& rowText(tabs.get(1), R.id.totalView).equals(session + "\n(共" + total + "条)")
				&& rowText(tabs.get(2), R.id.totalView).equals(session + "\n(共" + total + "条)");
	}

	@Test
	public void statisticsOfTheSessionAndItsNeighbours() {
		ProposalStatisticsActivity_ stats = start(ProposalStatisticsActivity_.class);
		View overview = stats.tabViews.get(0), columns = stats.tabViews.get(1), types = stats.tabViews.get(2);
		// The tabs load their statistics separately; waiting until all three agree keeps later
		// reads from running ahead of a tab that has not loaded yet.
		waitFor(() -> shows(stats.tabViews, "十一届三次会议", 4));
		// The session has four proposals. One group-led proposal is 1/4 = 25.0%, the 50.0% figure
		// stands for two of the four, and the one proposal without a column appears both as a
		// count and as its own 25% label.
		assertEquals("1", rowText(overview, R.id.leadgrouptotalnumber));
		assertEquals("25.0%", rowText(overview, R.id.leadgrouptotalnumberpercent));
		assertEquals("50.0%", rowText(overview, R.id.secondpersonaltotalnumberpercent));
		assertEquals("一共有1件提案没有配置栏目", rowText(overview, R.id.nocolumnnumber));
		ViewGroup labels = (ViewGroup) columns.findViewById(R.id.columns);
		// Each label row holds two entries, so two rows are needed, and the no-column entry is the
		// second label of the second row.
		assertEquals(2, labels.getChildCount());
		assertEquals("经济 25%", rowText(labels.getChildAt(0), R.id.item_label1));
		assertEquals("未配置栏目 25%", rowText(labels.getChildAt(1), R.id.item_label2));
		assertEquals("一共有1件提案没有配置栏目", rowText(columns, R.id.nocolumnnumber));
		assertEquals("生态文明建设 25%", rowText(((ViewGroup) types.findViewById(R.id.columns)).getChildAt(1), R.id.item_label2));
		assertEquals("十一届二次会议", rowText(overview, R.id.preView));
		// The current session is the newest one, so its next button is hidden, while the previous
		// button names the session before it.
		assertEquals(View.GONE, columns.findViewById(R.id.nextView).getVisibility());

		// Clicking previous on the columns tab switches all three tabs to the prior session, which
		// has two proposals.
		assertTrue(columns.findViewById(R.id.preView).performClick());
		waitFor(() -> shows(stats.tabViews, "十一届二次会议", 2));
		assertEquals("社会 50%", rowText(labels.getChildAt(0), R.id.item_label1));
		assertEquals("经济建设 50%", rowText(((ViewGroup) types.findViewById(R.id.columns)).getChildAt(0), R.id.item_label1));
		assertEquals("十一届一次会议", rowText(types, R.id.preView));
		// next on the types tab returns every tab to the current session, with four proposals
		// again.
		assertTrue(types.findViewById(R.id.nextView).performClick());
		waitFor(() -> shows(stats.tabViews, "十一届三次会议", 4));
	}
}

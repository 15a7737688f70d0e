/*
 * Collects a new proposal: its summary, body text, a set of basis checkboxes, one lead proposer
 * and any number of co-signers, then submits it. The lead proposer and the co-signers are picked
 * in a people-selection screen, started with request codes 222 and 333. The co-signer field shows
 * names joined by ";". Pressing delete removes a whole person rather than one character, because
 * two parallel lists of ids and names are the real data behind the text.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ProposalModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.AnimUtil;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交提案
 * 
 */
@EActivity(R.layout.activity_proposal_submit)
public class ProposalSubmitActivity extends _Activity implements
		BusinessResponse {

	@ViewById
	EditText summaryView;// 案由

	@ViewById
	EditText textView;// 正文

	@ViewById
	CheckBox basis1View;

	@ViewById
	CheckBox basis2View;

	@ViewById
	CheckBox basis3View;

	@ViewById
	CheckBox basis4View;

	@ViewById
	EditText lingxianIdView;// 提案领衔人

	@ViewById
	EditText fuyiIdView;// 提案附议人

	/**
	 * Set only from the picker result. Validation checks this id, not the text shown in
	 * lingxianIdView.
	 */
	private String lingxianId = "";
	/**
	 * The two lists run in parallel: the same index holds one person's id and name. Every add and
	 * remove touches both lists together.
	 */
	private List<String> fuyiIdArray = new ArrayList<>();
	private List<String> fuyiNameArray = new ArrayList<>();

	ProposalModel model;

	@AfterViews
	void onAfterViews() {
		model = new ProposalModel(this);
		model.addResponseListener(this);
		fuyiIdView.setLongClickable(false);
		fuyiIdView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On the key-up of delete, this removes the whole person at the cursor and
				// rebuilds the text from the lists, which restores any character already erased.
				// The cursor then moves to the end. Other events return false so the EditText
				// handles them normally.
				boolean flag = true;
				if (event.getAction() == KeyEvent.ACTION_UP
						&& KeyEvent.KEYCODE_DEL == keyCode) {
					int num = fuyiIdView.getSelectionStart();
					deleteFuyi(num);
					fuyiIdView.setText(getfuyiName());
					fuyiIdView.setSelection(fuyiIdView.length());
				} else {
					flag = false;
				}
				return flag;
			}
		});
		fuyiIdView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;
				// 是否点击了EditText右侧的图标区域
				boolean touchFlag = event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > fuyiIdView.getWidth()
								- fuyiIdView.getTotalPaddingRight()
						&& event.getX() < fuyiIdView.getWidth()
								- fuyiIdView.getPaddingRight();
				if (touchFlag) {
					showAdd(333);
				} else {
					flag = false;
				}
				return flag;
			}
		});

		// These tags give checkMaxLength a 300-character limit for the summary, along with the
		// field label.
		aq.find(R.id.summaryView).tag(R.id.max, 300).tag(R.id.max_hint, "案由");
	}

	@Override
	protected void onRightButtonClicked() {
		String summary = summaryView.getText().toString();
		String text = textView.getText().toString();
		String basis = getBasis();

		// Checks run in order, and the hint of the first empty field is shown as the message.
		// Basis may be empty.
		if (StringUtils.isEmpty(summary)) {
			showToast(summaryView.getHint());
		} else if (StringUtils.isEmpty(text)) {
			showToast(textView.getHint());
		} else if (StringUtils.isEmpty(lingxianId)) {
			showToast(lingxianIdView.getHint());
		} else {
			// checkMaxLength returns an empty string when the text fits. Anything else is the
			// message to show.
			String error = UIHelper.checkMaxLength(summaryView);
			if (!error.isEmpty()) {
				showToast(error);
				return;
			}

			UIHelper.hideSoftInputFromWindow(textView);
			model.addProposal(summary, text, basis, lingxianId, getfuyiId());
		}
	}

	@Click(R.id.lingxianIdView)
	void onSearch(View view) {
		showAdd(222);
	}

	/**
	 * 根据光标位置，删除所选中的
	 * 
	 * @param position
	 */
	private void deleteFuyi(int position) {
		// Walks the names, adding one for each ";" separator, until the running length reaches the
		// cursor. For "AB;CDE", cursor 2 gives index 0 and cursor 3 or 4 gives index 1. A cursor
		// at 0 removes nothing.
		if (position == 0)
			return;
		int count = 0, index = 0;
		for (String name : fuyiNameArray) {
			if (count > 0) {
				count++;// 分隔符
			}
			count += name.length();
			if (count >= position)
				break;
			index++;
		}
		// When the cursor is past the total length, index ends equal to size and nothing is
		// removed.
		if (index < fuyiNameArray.size()) {
			fuyiIdArray.remove(index);
			fuyiNameArray.remove(index);
		}
	}

	private void showAdd(int id) {
		Intent intent = new Intent(this, ProposalPeoplesActivity_.class);
		startActivityForResult(intent, id);
		AnimUtil.setTransition(this, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 222) {
				lingxianId = data.getStringExtra("id");
				lingxianIdView.setText(data.getStringExtra("name"));
			} else if (requestCode == 333) {
				String id = data.getStringExtra("id");
				// A duplicate id is ignored, but the text is still rebuilt and focused.
				if (!fuyiIdArray.contains(id)) {
					fuyiIdArray.add(id);
					fuyiNameArray.add(data.getStringExtra("name"));
				}
				fuyiIdView.setText(getfuyiName());
				fuyiIdView.requestFocus();
				fuyiIdView.setSelection(fuyiIdView.length());
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String getBasis() {
		StringBuilder sb = new StringBuilder();
		if (basis1View.isChecked()) {
			sb.append(",01");
		}
		if (basis2View.isChecked()) {
			sb.append(",02");
		}
		if (basis3View.isChecked()) {
			sb.append(",03");
		}
		if (basis4View.isChecked()) {
			sb.append(",04");
		}
		// Example: boxes 1 and 3 checked build ",01,03", and dropping the first comma gives
		// "01,03". With none checked the result is "".
		return sb.length() > 0 ? sb.substring(1) : "";
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);

		// The only request this screen sends is the submission, so every response is treated as
		// its result. Success closes the screen once the alert's button is pressed.
		if (XmlParseUtils.isSuccess(result))
			showAlert("提交成功！", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					activityManager.finishActivity();
				}
			});
		else
			showAlert("操作失败！");
	}

	/**
	 * Uses the same ";" separator that deleteFuyi counts as one character. getfuyiId joins the ids
	 * in the same order.
	 */
	private String getfuyiName() {
		StringBuilder sb = new StringBuilder();
		boolean flag = true;
		for (String name : fuyiNameArray) {
			if (!flag) {
				sb.append(";");
			}
			sb.append(name);
			flag = false;
		}
		return sb.toString();
	}

	private String getfuyiId() {
		StringBuilder sb = new StringBuilder();
		boolean flag = true;
		for (String name : fuyiIdArray) {
			if (!flag) {
				sb.append(";");
			}
			sb.append(name);
			flag = false;
		}
		return sb.toString();
	}
}

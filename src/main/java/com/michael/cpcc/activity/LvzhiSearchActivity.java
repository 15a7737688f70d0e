/*
 * Builds a search-filter form whose fields depend on an integer "type" from the launching intent,
 * prefills them from a JSON string of earlier criteria, and returns the edited criteria as JSON.
 * onAfterViews reads the extras, parses the JSON into searchObj and sets up the spinners and text
 * boxes for that type. btnSubmit reads the same widgets back and encodes them with the inverse of
 * the prefill arithmetic. It then returns the result through setResult and finishes, so the keys
 * and position formulas in the two switches must stay in step.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.cpcc.config.AppConfig;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_opinion_search)
public class LvzhiSearchActivity extends _Activity
{
	/**
	 * Criteria handed in by the caller; it stays unset when the "json" extra cannot be parsed,
	 * because the exception is only printed.
	 */
	private JSONObject searchObj;

	@ViewById
	TextView spinner1Prompt;
	@ViewById
	TextView spinner2Prompt;
	@ViewById
	Spinner spinner1View;
	@ViewById
	Spinner spinner2View;
	@ViewById
	Spinner spinner3View;
	@ViewById
	EditText search1View;
	@ViewById
	EditText search2View;

	@AfterViews
	void onAfterViews()
	{
		type = getIntent().getIntExtra("type", 0);
		setActionBarTitle(getIntent().getStringExtra("title"));
		String json = getIntent().getStringExtra("json");
		try
		{
			searchObj = new JSONObject(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		switch (type)
		{
		case AppConfig.TYPE_PROPOSAL_LIST:
		case AppConfig.TYPE_PROPOSAL_MY:
		case AppConfig.TYPE_PROPOSAL_FEEDBACK:
			spinner1Prompt.setText("请选择届次：");
			spinner2Prompt.setText("请选择提案类别：");
			setAdapter(spinner1View, R.array.periodSession);
			setAdapter(spinner2View, R.array.proposalType);
			search1View.setHint("请输入案由");
			search2View.setHint("请输入提案人姓名");
			if(type == AppConfig.TYPE_PROPOSAL_FEEDBACK || type == AppConfig.TYPE_PROPOSAL_MY)
				search2View.setVisibility(View.GONE);
			// The stored session code maps to a spinner position by taking it modulo 110 and
			// subtracting 1, so "112" gives 2 - 1 = position 1; btnSubmit reverses this with 1 +
			// 110 + 1 = 112.
			UIHelper.setSelection(spinner1View,
					StringUtils.toInt(searchObj.optString("periodSession", "110"), 110) % 110 - 1);
			// The category code is used directly as the position, and btnSubmit sends "" for
			// position 0, so position 0 stands for no category.
			UIHelper.setSelection(spinner2View, StringUtils.toInt(searchObj.optString("category", "0"), 0));
			search1View.setText(searchObj.optString("summary", ""));
			search2View.setText(searchObj.optString("name", ""));
			break;
		case AppConfig.TYPE_OPINION:
			aq.find(R.id.spinner1Row).gone();
			aq.find(R.id.spinner2Row).gone();
			search1View.setHint("请输入标题");
			search1View.setText(searchObj.optString("keyword", ""));
			search2View.setVisibility(View.GONE);
			break;
		case AppConfig.TYPE_RESUMPTION:
			// The spinner position is the stored period minus AppConfig.DEFAULT_PERIOD, and
			// btnSubmit adds it back; an unparsable value falls back to 0 rather than to the "11"
			// default string.
			UIHelper.setSelection(spinner1View, StringUtils.toInt(searchObj.optString("period", "11"), 0) - AppConfig.DEFAULT_PERIOD);
			UIHelper.setSelection(spinner2View, StringUtils.toInt(searchObj.optString("times", "0"), 0));
			UIHelper.setSelection(spinner3View, StringUtils.toInt(searchObj.optString("type", "0"), 0));
			// setAdapter is not called in this branch, so all three spinners keep whatever entries
			// they already have; only this type shows the third row.
			aq.find(R.id.spinner3Row).visible();
			search1View.setHint("请输入履职名称");
			search1View.setText(searchObj.optString("theme", ""));
			search2View.setVisibility(View.GONE);
			break;
		case AppConfig.TYPE_CREDIT:
			UIHelper.setSelection(spinner1View, StringUtils.toInt(searchObj.optString("period", "11"), 0) - AppConfig.DEFAULT_PERIOD);
			UIHelper.setSelection(spinner2View, StringUtils.toInt(searchObj.optString("times", "0"), 0));
			search1View.setVisibility(View.GONE);
			search2View.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Fills a spinner from a string-array resource, using the platform's stock layouts for the
	 * closed item and the drop-down rows.
	 */
	private void setAdapter(Spinner spinner, int textArrayResId)
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, textArrayResId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Set once in onAfterViews (0 when the extra is absent) and read again in btnSubmit, so both
	 * switches take the same branch.
	 */
	private int type;

	@Click
	void btnSubmit()
	{
		Intent data = new Intent();
		Map<String, Object> map = new HashMap<String, Object>();
		int p1 = spinner1View.getSelectedItemPosition();
		int p2 = spinner2View.getSelectedItemPosition();
		// Read for every type, but used only in the resumption branch, where the third row is
		// visible.
		int p3 = spinner3View.getSelectedItemPosition();

		switch (type)
		{
		case AppConfig.TYPE_PROPOSAL_LIST:
		case AppConfig.TYPE_PROPOSAL_MY:
		case AppConfig.TYPE_PROPOSAL_FEEDBACK:
			// Inverse of the prefill: position 1 becomes 1 + 110 + 1 = 112.
			map.put("periodSession", p1 + 110 + 1);
			if (p2 == 0)
				map.put("category", "");
			else
				map.put("category", p2);
			map.put("summary", search1View.getText().toString());
			map.put("name", search2View.getText().toString());
			UIHelper.hideSoftInputFromWindow(this);
			break;
		case AppConfig.TYPE_OPINION:
			map.put("keyword", search1View.getText().toString());
			UIHelper.hideSoftInputFromWindow(this);
			break;
		case AppConfig.TYPE_RESUMPTION:
			// Period is written as text: "0" followed by position plus DEFAULT_PERIOD. For times,
			// position 0 means empty, and position 3 becomes "03" by concatenation. Type uses
			// %02d, so 3 gives "03" and 12 gives "12".
			map.put("period", "0" + (p1 + AppConfig.DEFAULT_PERIOD));
			map.put("times", p2 == 0 ? "": "0" + p2);
			if(p3 == 0 )
				map.put("type", "");
			else 
				map.put("type", String.format("%02d", p3));
			map.put("theme", search1View.getText().toString());
			UIHelper.hideSoftInputFromWindow(this);
			break;
		case AppConfig.TYPE_CREDIT:
			map.put("period", "0" + (p1 + AppConfig.DEFAULT_PERIOD));
			map.put("times", p2 == 0 ? "": "0" + p2);
			break;
		default:
			break;
		}

		// Sent back under the same "json" key this activity reads, so the caller can pass the
		// result in again when it next opens the form.
		JSONObject output = new JSONObject(map);
		System.out.println(output.toString());
		data.putExtra("json", output.toString());
		setResult(RESULT_OK, data);
		activityManager.finishActivity();
	}
}

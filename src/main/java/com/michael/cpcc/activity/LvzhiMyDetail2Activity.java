/*
 * Shows one resumption record fetched by the "resumptionid" extra. The screen has header texts, a
 * grid of names for the tab chosen by three radio buttons, and a second grid built from the
 * meetperson4 field. The getDetail reply fills the shared map field, and checking radio1 at the
 * end of that reply triggers onTabChanged to fill gridview1. The right button opens the feedback
 * screen for the same id.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.LvzhiModel;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.widget.GenericAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_lvzhi_detail2)
public class LvzhiMyDetail2Activity extends _Activity implements BusinessResponse {

	@ViewById
	GridView gridview1, gridview2;

	@ViewById
	TextView titleView;

	LvzhiModel model;

	/**
	 * First row of the detail reply. It stays null until OnMessageResponse runs, and onTabChanged
	 * does nothing while it is null.
	 */
	private Map<String, String> map;

	private String resumptionId;

	@AfterViews
	void onAfterViews() {

		model = new LvzhiModel(this);
		model.addResponseListener(this);

		Intent intent = getIntent();
		resumptionId = intent.getStringExtra("resumptionid");

		model.getDetail(resumptionId);
	}

	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, LvzhiFeedbackActivity_.class);
		intent.putExtra("resumptionid", resumptionId);
		startRightIn(intent);
	}

	@CheckedChange({ R.id.radio1, R.id.radio2, R.id.radio3 })
	void onTabChanged(CompoundButton button, boolean isChecked) {
		if (isChecked && map != null) {
			// Each radio button's tag names the map field that holds a comma-separated list of
			// names, and that list fills gridview1. For example "a,b" gives two cells, a missing
			// field none. radio1 is checked at the end of OnMessageResponse, which fires this once
			// map is filled; a tab checked before that shows nothing.
			String persons = map.get(button.getTag().toString());

			gridview1.setAdapter(new MyAdapter(LvzhiMyDetail2Activity.this,
					Arrays.asList(persons == null ? new String[0] : persons.split(","))));
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		Map<String, Object> result = getMap(jo);

		List<Map<String, String>> items = XmlParseUtils.getBody(result);
		// Only the first body row is used. An empty body throws here before any view is filled.
		map = items.get(0);
		titleView.setText(map.get("theme"));

		// Keeps only the first 10 characters of each time, so both fields must be present and at
		// least 10 long. A 16-character value keeps its first 10.
		aq.find(R.id.startendtime).text("时间："
				+ map.get("starttime").substring(0, 10) + "至"
				+ map.get("endtime").substring(0, 10));

		// Period and times are joined with no separator. A missing field appears as "null" through
		// string concatenation.
		aq.find(R.id.periodtimes).text("届次："
				+ map.get("period") + map.get("times"));

		aq.find(R.id.resumptiontype).text("类型："
				+ map.get("resumptiontype"));

		aq.find(R.id.malocale).text("地点："
				+ map.get("malocale"));

		// A missing or empty meetperson4 hides the whole container rather than showing an empty
		// grid.
		if (map.get("meetperson4") == null
				|| map.get("meetperson4").length() == 0)
			aq.find(R.id.container).gone();
		else {
			String persons = map.get("meetperson4");
			gridview2.setAdapter(new MyAdapter(LvzhiMyDetail2Activity.this,
					Arrays.asList(persons.split(","))));
		}
		
		// Done last, after map is set, so the checked-change handler finds map filled and loads
		// gridview1 for the first tab.
		aq.find(R.id.radio1).checked(true);

	}

	/**
	 * Reuses convertView and inflates item_text only when none is passed in, then sets the cell
	 * text to the name string.
	 */
	private class MyAdapter extends GenericAdapter<String> {

		public MyAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = createListItemView(R.layout.item_text, parent);
			}

			String data = getItem(position);
			AQuery aq = new AQuery(v);
			aq.text(data);
			return v;
		}

	}
}

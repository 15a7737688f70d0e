/*
 * Shows a file as formatted text with adjustable font sizes. onInit dismisses pd, applies font
 * option 1 and fills the title, date and body from bt, fbsj and zw. The right action-bar button
 * opens optionWindow's font choices, and the chosen option comes back through onOptionSelected.
 */
package com.michael.cpcc.activity;

import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.cpcc.view.OptionWindow;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_material_detail2)
public class MaterialDetail2Activity extends MaterialDetail_Activity
{
	@ViewById
	TextView titleView;

	@ViewById
	TextView dateView;

	@ViewById
	TextView signView;

	@ViewById
	TextView contentView;

	@Override
	protected void onRightButtonClicked()
	{
		optionWindow.showFont(aq.find(R.id.actionbar_btnright).getView());
	}

	@Override
	public void onOptionSelected(int option_item_id)
	{
		// The title gets the title size, while the date, sign and content views share the content
		// size for the same option.
		titleView.setTextSize(OptionWindow.getTitleSize(option_item_id));
		dateView.setTextSize(OptionWindow.getContentSize(option_item_id));
		signView.setTextSize(OptionWindow.getContentSize(option_item_id));
		contentView.setTextSize(OptionWindow.getContentSize(option_item_id));
	}

	@Override
	protected void onInit(Map<String, String> map)
	{
		pd.dismiss();
		// Applies option 1's sizes before the text is filled in.
		onOptionSelected(1);
		titleView.setText(format2Html(map.get("bt")));
		dateView.setText("发布时间:" + map.get("fbsj"));
		contentView.setText(format2Html(map.get("zw")));
	}
}

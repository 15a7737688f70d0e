/*
 * Shows the detail of a material that has a video: it fills the title and publish date, loads a
 * preview image into contentView and opens the video in an external player when that image is
 * tapped. The base class fetches the detail and then calls onInit with the first data row. This
 * class overrides onInit to dismiss the base class's progress dialog and render its own views.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.cpcc.view.OptionWindow;

import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_material_detail3)
public class MaterialDetail3Activity extends MaterialDetail_Activity implements
		View.OnClickListener {

	@ViewById
	TextView titleView;
	@ViewById
	TextView dateView;
	@ViewById
	TextView signView;

	@Override
	public void onOptionSelected(int option) {
		// The chosen option sets the sizes, with the title using the title size and the date and
		// sign views using the content size.
		titleView.setTextSize(OptionWindow.getTitleSize(option));
		dateView.setTextSize(OptionWindow.getContentSize(option));
		signView.setTextSize(OptionWindow.getContentSize(option));
	}

	@Override
	protected void onInit(Map<String, String> m) {
		pd.dismiss();
		// Option 1 is applied as the starting text size before any text is set.
		onOptionSelected(1);
		titleView.setText(format2Html(m.get("bt")));
		dateView.setText("发布时间:" + m.get("fbsj"));
		// The video URL rides on the image view as its tag so onClick can read it back, and clicks
		// are routed to this activity.
		aq.find(R.id.contentView).image(m.get("videopicdownloadurl"))
				.tag(m.get("videodownloadurl")).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// A view without a tag, for example when no video URL was set, is ignored.
		if (v.getTag() != null) {
			String url = v.getTag().toString();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String type = "video/*";
			Uri uri = Uri.parse(url);
			intent.setDataAndType(uri, type);
			try {
				startActivity(intent);
			} catch (Exception e) {
				showToast("请安装播放器");
			}

		}
	}

}

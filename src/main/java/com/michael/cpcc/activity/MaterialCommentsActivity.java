/*
 * Lists the comments on one file, whose id comes from the "id" intent extra. onAfterViews adds a
 * non-selectable header and issues a single request. OnMessageResponse writes the row count into
 * the header and replaces the adapter with the returned rows; there is no paging.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity__listview)
public class MaterialCommentsActivity extends _Activity implements BusinessResponse
{
	NewsModel model;

	@ViewById
	ListView listview;
	MyAdapter mAdapter;

	TextView headerView;
	@AfterViews
	void onAfterViews()
	{
		model = new NewsModel(this);
		model.addResponseListener(this);
		setActionBarTitle("评论列表");
		setBtnInvisible(false);
		View header = UIHelper.inflater(this, R.layout.item_comment_header);
		headerView = (TextView) header.findViewById(R.id.headerView);
		// The header is added before any adapter is set, which older Android versions require;
		// passing false keeps it from being selectable.
		listview.addHeaderView(header, null, false);
		model.getFileCommentList(getIntent().getStringExtra("id"));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		Map<String, Object> map = getMap(jo);
		List<Map<String, String>> list = XmlParseUtils.getBody(map);
		// Count text, e.g. 3 rows gives "3条评论"; it is written for every reply, whatever its URL.
		headerView.setText(list.size() + "条评论");

		// Each reply replaces the whole list with a new adapter.
		mAdapter = new MyAdapter(this, list);
		listview.setAdapter(mAdapter);
	}

	private class MyAdapter extends GenericAdapter<Map<String, String>>
	{
		public MyAdapter(Context context, List<Map<String, String>> data)
		{
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = createListItemView(R.layout.item_comment, parent);
			}
			Map<String, String> map = getItem(position);
			AQuery aq = new AQuery(convertView);

			aq.find(R.id.user_name).text(map.get("name"));
			aq.find(R.id.user_time).text(map.get("time"));
			// Only the message body goes through format2Html; name and time are shown as plain
			// text.
			aq.find(R.id.user_message).text(format2Html(map.get("nr")));

			return convertView;
		}
	}
}

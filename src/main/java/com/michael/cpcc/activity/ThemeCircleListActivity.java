/*
 * Loads the list of theme circles from ThemeModel and shows each one as an image card, with 10 dp
 * white gaps between cards. Tapping a card opens ThemeDetailActivity with that circle's id and
 * image URL. The request is sent from onAfterViews, and the reply handled in OnMessageResponse
 * builds a fresh adapter. Rows, and so clicks, exist only after that reply.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ThemeModel;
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
public class ThemeCircleListActivity extends _Activity implements BusinessResponse, AdapterView.OnItemClickListener{
	
	@ViewById ListView listview;
	private MyAdapter mAdapter;
	ThemeModel model;
	
	@AfterViews void onAfterViews() {
	    setActionBarTitle(R.string.circle_theme);
        setBtnInvisible(false);
        
        model = new ThemeModel(this);
        model.addResponseListener(this);
        
        listview.setOnItemClickListener(this);
        listview.setDivider(new ColorDrawable(Color.WHITE));
        // dip2px converts the 10 dp gap to pixels for the screen density, so the gap looks the
        // same size on every screen.
        listview.setDividerHeight(UIHelper.dip2px(this, 10));
        
        model.getList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> data = mAdapter.getItem(position);
		Intent intent = new Intent(this,ThemeDetailActivity_.class);
		intent.putExtra("id", data.get("id"));
		// The detail screen shows this URL in its header logo and passes it on to its submit
		// screen.
		intent.putExtra("url", data.get("imageurl"));
		startRightIn(intent);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	    Map<String, Object> result = getMap(jo);
	    List<Map<String,String>> items = XmlParseUtils.getBody(result);
	    
        // No success check is made; the parsed body items replace the list, and an empty body
        // clears it.
        mAdapter = new MyAdapter(this,items);
        listview.setAdapter(mAdapter);
	}
	
	private class MyAdapter extends GenericAdapter<Map<String, String>> {
		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createListItemView(R.layout.item_theme, parent);
			}
			
			Map<String, String> data = getItem(position);
			
			AQuery aq = new AQuery(convertView);
			
			// The name and the count are bound and then hidden with gone(), so each card shows
			// only its logo image.
			aq.find(R.id.item_name).text(data.get("name")).gone();
			aq.find(R.id.item_count).text(data.get("themecount")).gone();
			// The image is requested again by URL on each bind, because recycled views need the
			// image for their new row.
			aq.find(R.id.item_logo).image(data.get("imageurl"));

			return convertView;
	    }
	}
}

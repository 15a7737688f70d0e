/*
 * Requests the survey list from IdeaModel once the views are bound and shows it with
 * Tab3NewsAdapter. A tapped survey opens in WebViewActivity, with the current user's id and
 * AppContext.IP added to its URL. The adapter exists only after the model's reply, and each reply
 * replaces the previous one in full.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.Tab3NewsAdapter;
import com.michael.cpcc.model.IdeaModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity__listview)
public class SurveyListActivity extends _Activity implements BusinessResponse, AdapterView.OnItemClickListener{
	
	@ViewById ListView listview;
	private IdeaModel model;
	Tab3NewsAdapter mAdapter;
	
	@AfterViews void onAfterViews() {
        listview.setOnItemClickListener(this);
        
		model = new IdeaModel(this);
		model.addResponseListener(this);
		
		setActionBarTitle("问卷调查");
		setBtnInvisible(false);
		
        model.getSurveyList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mAdapter is null until OnMessageResponse sets it, but rows exist only after that, so a
		// click always finds an adapter.
		Map<String, String> data = mAdapter.getItem(position);
		Intent intent = new Intent(this,WebViewActivity_.class);
		intent.putExtra("title", "问卷调查");
		// Both parameters begin with "&", so they extend a query the stored URL already carries;
		// for example "s?id=5" becomes "s?id=5&userId=7&ip=" followed by the IP.
		String url =data.get("url")+"&userId="+AppContext.getUser().getId();
		url =url+"&ip="+AppContext.IP;
		intent.putExtra("url", url);
		startRightIn(intent);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	    Map<String, Object> result = getMap(jo);
	    List<Map<String,String>> items = XmlParseUtils.getBody(result);
	    
        // The reply's success flag is not checked; whatever body items were parsed are shown, and
        // an empty body gives an empty list.
        mAdapter = new Tab3NewsAdapter(this,4,items);
	   	listview.setAdapter(mAdapter);
	}
}

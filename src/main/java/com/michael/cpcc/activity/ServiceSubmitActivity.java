/*
 * Collects a title and a body for a service request, checks that both are filled in, and submits
 * them through NewsModel together with the adviceId taken from the launching intent. The model
 * reports back through OnMessageResponse. On success the screen closes once the user dismisses the
 * alert; on failure it stays open for another try. onAfterViews creates the model and reads
 * adviceId, so it must run before the right button is handled.
 */
package com.michael.cpcc.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_service_submit)
public class ServiceSubmitActivity extends _Activity implements BusinessResponse{
	
	
	@ViewById EditText titleView,contentView;
    NewsModel model;
    private String adviceId;
    
    @AfterViews void onAfterViews() {	    	
	    model = new NewsModel(this);
	    model.addResponseListener(this);
	    adviceId = getIntent().getStringExtra("adviceId");
	    setActionBarTitle(getIntent().getStringExtra("title"));
	}

    @Override
	protected void onRightButtonClicked() {
		String title = titleView.getText().toString();
		String content = contentView.getText().toString();		
		// The title is checked first, and the field's own hint serves as the alert text, so when
		// both fields are empty only the title hint is shown.
		if(StringUtils.isEmpty(title)){
			showAlert(titleView.getHint());
		}else if(StringUtils.isEmpty(content)){
			showAlert(contentView.getHint());
		}else{
			UIHelper.hideSoftInputFromWindow(contentView);
			model.addServiceInfo(adviceId,title, content);
		}
	}
    
    @Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> result = getMap(jo);
		
		if (XmlParseUtils.isSuccess(result)) {
			// The activity is finished only inside the dialog's click handler, so the screen stays
			// open until the user presses the alert button.
			showAlert("操作成功", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
					activityManager.finishActivity();
		        }
			});
		}else{
			showToast("操作失败，请重试");
		}
	}
	
}

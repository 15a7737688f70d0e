/*
 * Lists and saves both go through ContactsModel, and every reply lands in OnMessageResponse. A
 * reply to the add or delete call closes the screen on success; any other reply is taken as the
 * contact list and replaces the adapter. ContactsGroupDelActivity overrides loadContacts,
 * getContactsId and save to turn this screen into member removal. The list is in multiple-choice
 * mode, and the picks are read from the ListView's checked positions when the right button is
 * pressed.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ContactsModel;
import com.michael.cpcc.protocol.API;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds members to a group (extras "id", "name", "type"): tap contacts out of all contacts, save,
 * and the screen closes with RESULT_OK.
 */
@EActivity(R.layout.activity_contacts_group_pick)
public class ContactsGroupAddActivity extends _Activity implements BusinessResponse {

	@ViewById
	ListView listview;

	ContactsModel model;
	MyAdapter adapter;
	protected String groupid;

	@AfterViews
	void onAfterViews() {
		model = new ContactsModel(this);
		model.addResponseListener(this);
		groupid = getIntent().getStringExtra("id");
		setActionBarTitle(getIntent().getStringExtra("name"));
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		loadContacts();
	}

	/** the contacts to pick from */
	protected void loadContacts() {
		model.getContacts();
	}

	/** the id of a row of those contacts */
	protected String getContactsId(Map<String, String> map) {
		return map.get("id");
	}

	/** saves the picked ids, comma-separated */
	protected void save(String ids) {
		model.addGroupMembers(groupid, ids);
	}

	@Override
	protected void onRightButtonClicked() {
		StringBuilder ids = new StringBuilder();
		SparseBooleanArray checked = listview.getCheckedItemPositions();
		// adapter is null until the list has loaded, so saving before then finds nothing picked.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (checked.get(i)) {
				// Picks with ids 3 and 7 give "3,7"; a comma goes before every id except the
				// first.
				ids.append(ids.length() == 0 ? "" : ",").append(getContactsId(adapter.getItem(i)));
			}
		}
		if (ids.length() == 0) {
			showToast("请选择联系人");
		} else {
			save(ids.toString());
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> data = getMap(jo);
		// The delete URL is checked here too, so the subclass's save reply is handled the same
		// way.
		if (API.CONTACTS_GROUP_USERS_ADD.equals(url) || API.CONTACTS_GROUP_USERS_DELETE.equals(url)) {
			if (XmlParseUtils.isSuccess(data)) {
				showToast("保存成功");
				setResult(RESULT_OK);
				finish();
			} else {
				showToast("保存失败");
			}
		} else {
			// Each list reply replaces the adapter rather than adding to it.
			adapter = new MyAdapter(this, XmlParseUtils.getBody(data));
			listview.setAdapter(adapter);
		}
	}

	public class MyAdapter extends GenericAdapter<Map<String, String>> {

		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = createListItemView(R.layout.item_contacts_check, parent);

			Map<String, String> map = getItem(position);
			// Each row shows the contact's name and mobile.
			new AQuery(convertView).find(R.id.name).text(map.get("name") + "  " + map.get("mobile"));
			return convertView;
		}
	}
}

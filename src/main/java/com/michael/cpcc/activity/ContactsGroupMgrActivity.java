/*
 * Shows the members of one contacts group whose id, name, type, user id and role arrive as intent
 * extras, and lets the user delete the group, open the add or remove member screens, or open a
 * member's detail page. onAfterViews reads the extras, hides controls by group type and role, and
 * for non-"1" types sends a broadcast with the group's room details before loading members. Both
 * server replies come back through OnMessageResponse, which branches on the request URL. The
 * loaded member list is also stored in the static ContactsList, which ContactsSearchActivity reads
 * when opened with type 1.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_contacts_group_mgr)
public class ContactsGroupMgrActivity extends _PullRefreshActivity implements
		BusinessResponse, AdapterView.OnItemClickListener {

	@ViewById
	PullToRefreshListView refreshView;

	ContactsModel model;
	MyAdapter mAdapter;
	public static List<Map<String, String>> ContactsList;

	private String groupid;
	private String groupName;
	private String groupType;
	private String userid;
	private String role;

	@AfterViews
	void onAfterViews() {
		// Pull-to-refresh is switched off, but the refresh and last-item listeners are still
		// registered, so the _PullRefreshActivity callbacks stay attached.
		this.refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.refreshView.setOnRefreshListener(this);
		this.refreshView.setOnLastItemVisibleListener(this);
		this.refreshView.setOnItemClickListener(this);

		this.model = new ContactsModel(this);
		this.model.addResponseListener(this);

		// Extras are required here: groupType in particular is dereferenced directly below, so a
		// missing "type" extra would fail at equalsIgnoreCase.
		Bundle bData = getIntent().getExtras();

		groupid = bData.getString("id");
		groupName = bData.getString("name");
		groupType = bData.getString("type");
		userid = bData.getString("userid");
		role = bData.getString("role");

		setActionBarTitle(groupName);

		// Type "1" is the personal group (see the delete prompt below), which has no group message
		// entry, so that row and its separator are hidden.
		if (groupType.equalsIgnoreCase("1")) {
			aq.find(R.id.group_msg).gone();
			aq.find(R.id.group_msg_split).gone();
		} else {
			/** 讨论组聊天室 **/
			Intent mIntent = new Intent("com.sns.push.yixun.ACTION_DD_GROUP_群");
			mIntent.putExtra("group_roomname", groupName);// 群聊室名称
			mIntent.putExtra("group_myusername", getUserInfo().getId());// 登录用户帐号
			mIntent.putExtra("group_roomdes", groupName);
			sendBroadcast(mIntent);

			// Role "1" leaves a view-only screen: the delete, add and remove buttons and their
			// separators are hidden.
			if ("1".equalsIgnoreCase(role)) {
				this.aq.find(R.id.group_delete).gone();
				this.aq.find(R.id.group_add).gone();
				this.aq.find(R.id.group_minus).gone();
				this.aq.find(R.id.group_delete_split).gone();
				this.aq.find(R.id.group_add_split).gone();
				this.aq.find(R.id.group_msg_split).gone();
			}
		}
		// Members are requested only after the controls are configured; the reply is handled in
		// OnMessageResponse.
		this._loadData();
	}

	/** 标题栏右头部按钮事件 **/
	@Override
	protected void onRightButtonClicked() {
		// Type 1 makes the search screen filter the in-memory ContactsList instead of the local
		// database.
		Intent intent = new Intent(this, ContactsSearchActivity_.class);
		intent.putExtra("type", 1);
		startRightIn(intent);
	}

	@Click({ R.id.group_delete, R.id.group_add, R.id.group_minus,
			R.id.group_msg })
	void onOperator(View view) {
		switch (view.getId()) {
		case R.id.group_delete:
			String msg = "确定要删除该讨论组吗？";
			if (groupType.equalsIgnoreCase("1")) {
				msg = "确定要删除该个人分组吗？";
			}
			// Deletion runs only after the user confirms; its outcome arrives in OnMessageResponse
			// under CONTACTS_GROUPS_DELETE.
			showConfirm(msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					model.deleteGroup(groupid);
				}
			});
			break;
		case R.id.group_add:
			this.gotoAddDel(true);
			break;
		case R.id.group_minus:
			this.gotoAddDel(false);
			break;
		case R.id.group_msg:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Both member screens get the same id, name and type extras, and request code 555 ties their
	 * result back to onActivityResult.
	 */
	private void gotoAddDel(boolean isAdd) {
		Intent intent;
		if (isAdd) {
			intent = new Intent(this, ContactsGroupAddActivity_.class);
		} else {
			intent = new Intent(this, ContactsGroupDelActivity_.class);
		}
		intent.putExtra("id", groupid);
		intent.putExtra("name", groupName);
		intent.putExtra("type", groupType);
		startActivityForResult(intent, 555);
		this.setTransition(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request 555 reloads, after resetting the page index to 1; every
		// other result goes to the superclass.
		if (resultCode == RESULT_OK && requestCode == 555) {
			this.setPageIndex(refreshView, 1);
			this._loadData();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void _loadData() {
		this.model.getGroupMembers(groupid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ContactsInfoActivity_.class);
		// 先放置1个headView
		if (position != 0 && position <= mAdapter.getCount()) {
			intent.putExtra("id", mAdapter.getItem(position - 1).get("userid"));
			startRightIn(intent);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// The body is parsed before branching, so both the delete and member-list replies go
		// through the same parsing.
		Map<String, Object> data = getMap(jo);
		List<Map<String, String>> list = XmlParseUtils.getBody(data);
		if (API.CONTACTS_GROUPS_DELETE.equalsIgnoreCase(url)) {
			if (XmlParseUtils.isSuccess(data)) {
				this.showToast("删除成功");
				// The result is set before finishing so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				activityManager.finishActivity();
			} else {
				this.showToast("删除失败");
			}
		} else if (API.CONTACTS_GROUP_USERS.equalsIgnoreCase(url)) {
			// Each load replaces the shared list that the search screen filters.
			ContactsList = list;
			showData(list);
		}
	}

	private void showData(List<Map<String, String>> list) {
		ListView actualListView = refreshView.getRefreshableView();
		// A fresh adapter is built on every load instead of updating the existing one.
		mAdapter = new MyAdapter(this, list);
		actualListView.setAdapter(mAdapter);
		if (list.size() == 0) {
			this.showToast("没有数据");
		}
	}

	/**
	 * Each row shows a member's name and mobile number, with the delete button always hidden.
	 */
	public class MyAdapter extends GenericAdapter<Map<String, String>> {

		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = createListItemView(R.layout.item_contacts, parent);

			Map<String, String> map = getItem(position);

			AQuery aq = new AQuery(convertView);
			aq.find(R.id.name).text(map.get("name"));
			aq.find(R.id.phone).text(map.get("mobile"));

			aq.find(R.id.deleteBtn).gone();

			return convertView;
		}
	}
}

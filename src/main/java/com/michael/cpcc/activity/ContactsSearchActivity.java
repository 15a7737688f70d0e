/*
 * Filters contacts on every keystroke, using one of two sources. With type 1 it searches the
 * member list held in ContactsGroupMgrActivity.ContactsList; otherwise it queries ContactsInfo
 * rows cached in the user's FinalDb, ordered by sortLetters. Each text change builds a new adapter
 * for the current source. An item click reads the contact id from the adapter that matches the
 * type and opens ContactsInfoActivity.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.im.FinalFactory;
import com.michael.cpcc.R;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.framework.AQuery;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contacts_search)
public class ContactsSearchActivity extends _Activity implements
		AdapterView.OnItemClickListener {

	@ViewById
	ListView listview;
	@ViewById
	EditText searchValue;

	private MyAdapter adapter;
	private MyAdapter2 adapter2;

	// 1:讨论组 或其他
	private int type;

	@AfterViews
	void onAfterViews() {
		// A missing extra gives 0, which selects the database search.
		type = getIntent().getIntExtra("type", 0);
		listview.setOnItemClickListener(this);
	}

	@TextChange
	void searchValue() {
		// Runs on every text change, including when searchClear empties the field.
		String searchkey = searchValue.getText().toString();
		boolean isEmpty = StringUtils.isEmpty(searchkey);

		// Type 1 searches ContactsGroupMgrActivity.ContactsList, which is null (nothing found) until
		// a member list has loaded, and every entry needs a non-null "name". Matching is a
		// case-sensitive substring test.
		if (type == 1) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			if (isEmpty) {
				// An empty key shows the shared list object itself, without copying or filtering
				// it.
				list = ContactsGroupMgrActivity.ContactsList;
			} else if (ContactsGroupMgrActivity.ContactsList != null) {
				for (Map<String, String> map : ContactsGroupMgrActivity.ContactsList) {
					if (map.get("name").contains(searchkey)) {
						list.add(map);
					}
				}
			}
			adapter = new MyAdapter(this, list);
			listview.setAdapter(adapter);
		} else {
			FinalDb finalDb = FinalFactory.createFinalDb(this, getUserInfo());
			List<ContactsInfo> clist;
			if (isEmpty) {
				// With no key, every cached contact is listed in ascending sortLetters order.
				clist = finalDb.findAllASC(ContactsInfo.class, "sortLetters");

			} else {
				// 转义单引号，避免拼接进 SQL 语句出错
				clist = finalDb.findAllByWhereAsc(ContactsInfo.class,
						"name like '%" + searchkey.replace("'", "''") + "%'", "sortLetters");
			}
			// A new adapter replaces the old one on each keystroke, so the list always reflects
			// the latest key.
			adapter2 = new MyAdapter2(this, clist);
			listview.setAdapter(adapter2);
		}
	}

	@Click
	void searchClear() {
		searchValue.setText("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ContactsInfoActivity_.class);
		if (type == 1) {
			// There is no header row here, so the click position indexes the adapter directly; the
			// group screen subtracts one.
			intent.putExtra("id", adapter.getItem(position).get("userid"));
		} else {
			intent.putExtra("id", adapter2.getItem(position).getId());
		}
		// The keyboard is hidden before the detail screen slides in.
		UIHelper.hideSoftInputFromWindow(this);
		startRightIn(intent);
	}

	/**
	 * Rows come from the group member maps (name, mobile); MyAdapter2 below renders cached
	 * ContactsInfo name and phone in the same layout.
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

	public class MyAdapter2 extends GenericAdapter<ContactsInfo> {

		public MyAdapter2(Context context, List<ContactsInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = createListItemView(R.layout.item_contacts, parent);

			ContactsInfo map = getItem(position);

			AQuery aq = new AQuery(convertView);
			aq.find(R.id.name).text(map.getName());
			aq.find(R.id.phone).text(map.getPhone());

			aq.find(R.id.deleteBtn).gone();

			return convertView;
		}
	}
}

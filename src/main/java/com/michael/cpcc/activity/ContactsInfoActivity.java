/*
 * Shows one contact's details, fetched by the "id" extra, and offers chat, SMS, mobile call and
 * landline call actions. OnMessageResponse takes the first body row, caches it in the user's
 * FinalDb when it is not already stored, and fills the views according to the numeric category. It
 * also keeps the mobile number and landline number that onClick uses. getContactsInfo builds the
 * record passed to the chat screen from those stored fields.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.im.FinalFactory;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ContactsModel;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.IntentHelper;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_contacts_info)
public class ContactsInfoActivity extends _Activity implements
		BusinessResponse, View.OnClickListener {

	ContactsModel model;
	private String contactsPhone;
	private String contactsId;
	private String contactsName;
	// 单位固定电话
	private String unittel = "";

	@AfterViews
	void onAfterViews() {
		this.model = new ContactsModel(this);
		this.model.addResponseListener(this);
		// The id comes from the group member or search screens and is used both for the request
		// and for the chat record.
		contactsId = getIntent().getStringExtra("id");
		model.getContactsInfo(contactsId);

		aq.find(R.id.user_msg).clicked(this);
		aq.find(R.id.user_sm).clicked(this);
		aq.find(R.id.user_dial).clicked(this);
		aq.find(R.id.user_video).clicked(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		Map<String, Object> data = getMap(jo);
		List<Map<String, String>> list = XmlParseUtils.getBody(data);
		// An empty body leaves the screen unfilled.
		if (list.size() == 0) {
			return;
		}
		Map<String, String> map = list.get(0);
		// 存储到数据库
		try {
			FinalDb finalDb = FinalFactory.createFinalDb(this, getUserInfo());
			ContactsInfo cinfo = ContactsInfo.getModel(map);
			// A row is saved only with a non-empty id that checkLocalFuidInfo reports as absent,
			// which keeps repeat visits from adding duplicates.
			if (cinfo != null && cinfo.getId() != null && !cinfo.getId().isEmpty()
					&& !checkLocalFuidInfo(finalDb, cinfo.getId())) {
				finalDb.save(cinfo);
			}
		} catch (Exception e) {
		}
		if (map == null) {
			this.showToast("没有数据");
		}

		// 根据不同类别显示粗话不一样的组织结构
		int cagegory = Integer.parseInt(map.get("category"));

		String name = map.get("name");
		contactsName = map.get("name");
		contactsPhone = map.get("mobile");

		switch (cagegory) {
		case 1:// 政府人员
			aq.find(R.id.user_dept).text(map.get("dept"));
			aq.find(R.id.user_org).text(map.get("sectors"));
			// 单位固定电话
			unittel = map.get("unittel");
			aq.find(R.id.user_phone).text(unittel);

			aq.find(R.id.user_address).text(map.get("address"));
			aq.find(R.id.row_dept).gone();
			// Only category 1 appends sex to the displayed name: name "A" with sex "M" shows as "A
			// M".
			name = name + " " + map.get("sex");
			break;
		case 2:// 企业人员
			aq.find(R.id.user_dept).text(map.get("dept"));
			aq.find(R.id.row_org).gone();
			aq.find(R.id.row_phone).gone();

			aq.find(R.id.row_address).gone();

			break;
		default:// 社会公众
			// The public case reuses the phone row, relabelled to show the contact person (lxr)
			// instead of a number.
			aq.find(R.id.user_phone_label).text("联系人");
			aq.find(R.id.user_phone).text(map.get("lxr"));

			aq.find(R.id.row_dept).gone();
			aq.find(R.id.row_org).gone();
			aq.find(R.id.row_address).gone();
			break;
		}

		aq.find(R.id.user_name).text(name);
		aq.find(R.id.user_desc).text(map.get("post"));
		aq.find(R.id.user_cellphone).text(map.get("mobile"));
	}

	/** 按钮事件处理 **/
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.user_msg:
			intent = new Intent(this, ChatMessageActivity_.class);
			// The chat screen receives a ContactsInfo built from the fields loaded by the last
			// response.
			intent.putExtra("data", getContactsInfo());
			break;
		case R.id.user_sm:
			// SMS and dial both use the mobile number; without one they show a toast and skip the
			// action.
			if (contactsPhone == null || contactsPhone.isEmpty()) {
				this.showToast("没有手机号");
				break;
			}
			IntentHelper.startSMS(this, contactsPhone);
			break;
		case R.id.user_dial:
			if (contactsPhone == null || contactsPhone.isEmpty()) {
				this.showToast("没有手机号");
				break;
			}
			IntentHelper.startCall(this, contactsPhone);
			break;
		// This button places an ordinary call to the unit landline, and is available only when
		// unittel is non-empty.
		case R.id.user_video:
			if (unittel == null || unittel.isEmpty()) {
				this.showToast("没有固话");
				break;
			}
			IntentHelper.startCall(this, unittel);
			break;
		default:
			break;
		}

		// Only the chat case builds an intent; the SMS and call cases start their own through
		// IntentHelper.
		if (intent != null) {
			this.startRightIn(intent);
		}
	}

	/**
	 * Before a response arrives, name and phone are still null; the record is saved locally only
	 * if checkLocalFuidInfo says it is absent.
	 */
	private ContactsInfo getContactsInfo() {
		FinalDb finalDb = FinalFactory.createFinalDb(this, getUserInfo());

		ContactsInfo cinfo = new ContactsInfo();
		cinfo.setId(contactsId);
		cinfo.setName(contactsName);
		cinfo.setPhone(contactsPhone);

		if (!checkLocalFuidInfo(finalDb, cinfo.getId())) {
			finalDb.save(cinfo);
		}

		return cinfo;
	}
}

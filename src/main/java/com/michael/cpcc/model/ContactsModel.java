/*
 * Builds request parameters for the contacts service and passes them to BaseModel.sendRequest with
 * the matching API method name. Replies come back through the base class, not from these methods.
 * Calls about the user's own groups add the logged-in user's id from AppContext, so a user must be
 * logged in before they are made.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录：联系人、组织结构、个人组和讨论组
 */
public class ContactsModel extends BaseModel {

    public ContactsModel(Context context) {
        super(context);
    }

    /**
     * 全部联系人
     */
    public void getContacts() {
        // Sent with an empty parameter map, not null.
        sendRequest(API.CONTACTS_ALL, new HashMap<String, Object>());
    }

    /**
     * 组织结构
     */
    public void getDept() {
        sendRequest(API.CONTACTS_DEPT, new HashMap<String, Object>());
    }

    /**
     * 部门人员
     * 
     * @param deptId
     */
    public void getContactsByDept(String deptId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The key is the lower-case "deptid" the service expects.
        params.put("deptid", deptId);
        sendRequest(API.CONTACTS_DEPT_USERS, params);
    }

    /**
     * 当前用户的个人组或讨论组
     * 
     * @param isPrivate
     *            true: 个人组（type 1），false: 讨论组（type 2）
     */
    public void getGroups(boolean isPrivate) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", AppContext.getUser().getId());
        // The service takes the type as a string: "1" for private groups, "2" for discussion
        // groups.
        params.put("type", isPrivate ? "1" : "2");
        sendRequest(API.CONTACTS_GROUPS, params);
    }

    /**
     * 新建分组，回复的 head.message 是新组的 id（重名时为 "0"）
     */
    public void addGroup(String name, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", AppContext.getUser().getId());
        params.put("name", name);
        params.put("type", type);
        sendRequest(API.CONTACTS_GROUP_ADD, params);
    }

    /**
     * 删除分组
     */
    public void deleteGroup(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Sends the user id along with the group id.
        params.put("userid", AppContext.getUser().getId());
        sendRequest(API.CONTACTS_GROUPS_DELETE, params);
    }

    /**
     * 分组成员
     */
    public void getGroupMembers(String groupId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupId);
        sendRequest(API.CONTACTS_GROUP_USERS, params);
    }

    /**
     * 添加成员
     * 
     * @param userIds
     *            逗号分隔的联系人 id
     */
    public void addGroupMembers(String groupId, String userIds) {
        setGroupMembers(API.CONTACTS_GROUP_USERS_ADD, groupId, userIds);
    }

    /**
     * 移除成员
     * 
     * @param userIds
     *            逗号分隔的联系人 id
     */
    public void deleteGroupMembers(String groupId, String userIds) {
        setGroupMembers(API.CONTACTS_GROUP_USERS_DELETE, groupId, userIds);
    }

    /**
     * Adding and removing send the same parameters and differ only in the method name. For
     * example, groupid "12" with userids "3,7" either adds or removes those two contacts.
     */
    private void setGroupMembers(String url, String groupId, String userIds) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupid", groupId);
        params.put("userids", userIds);
        sendRequest(url, params);
    }

    /**
     * 联系人详情
     */
    public void getContactsInfo(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Contact details take only the id and no user.
        params.put("id", id);
        sendRequest(API.CONTACTS_INFO, params);
    }
}

/*
 * Sends the consultation and survey requests through BaseModel.sendRequest. Only the user's own
 * advice list carries the logged-in user's id.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 征询意见、问卷调查数据层
 * 
 */
public class IdeaModel extends BaseModel {

    public IdeaModel(Context context) {
        super(context);
    }

    /**
     * 征询意见列表
     */
    public void getList() {
        // The list calls send an empty parameter map.
        Map<String, Object> params = new HashMap<String, Object>();
        sendRequest(API.IDEA_LIST, params);
    }

    /**
     * 征询意见详情
     * 
     * @param id
     */
    public void getDetail(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(API.IDEA_DETAIL, params);
    }

    /**
     * 我对该征询提的意见
     * 
     * @param id
     *            征询意见id
     */
    public void getApplyList(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent under the same keys as NewsModel.addServiceInfo stores the advice.
        params.put("adviceId", id);
        params.put("userid", AppContext.getUser().getId());
        // Only this call in the model passes the extra false argument to sendRequest.
        sendRequest(API.IDEA_APPLY_LIST, params, false);
    }

    /**
     * 意见详情
     * 
     * @param id
     */
    public void getApplyDetail(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(API.IDEA_APPLY_DETAIL, params);
    }

    /**
     * 问卷调查列表
     */
    public void getSurveyList() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Survey list, with no parameters.
        sendRequest(API.IDEA_SURVEY_LIST, params);
    }
}

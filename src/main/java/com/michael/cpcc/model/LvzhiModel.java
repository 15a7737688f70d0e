/*
 * Sends the duty-record requests: personal list, detail, sub-activities, feedback and assessment.
 * Filters are passed as strings exactly as given, with an empty string meaning all. Every per-user
 * call adds the logged-in user's id under userId.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 委员履职数据层
 * 
 */
public class LvzhiModel extends BaseModel {

    public LvzhiModel(Context context) {
        super(context);
    }

    /**
     * 我的履职
     * 
     * @param period
     *            届次，如 011
     * @param times
     *            会次，如 02，空为全部
     * @param type
     *            履职类型，如 01，空为全部
     * @param theme
     *            履职名称关键字
     */
    public void getMyList(String period, String times, String type, String theme) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The key is camel-case userId here, unlike the contacts calls' userid.
        params.put("userId", AppContext.getUser().getId());
        params.put("period", period);
        params.put("times", times);
        params.put("type", type);
        // The keyword goes as given; it is not trimmed or checked.
        params.put("theme", theme);
        sendRequest(API.LVZHI_MY_LIST, params);
    }

    /**
     * 履职详情
     * 
     * @param resumptionId
     */
    public void getDetail(String resumptionId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("resumptionId", resumptionId);
        sendRequest(API.LVZHI_DETAIL, params);
    }

    /**
     * 会议的分项活动
     * 
     * @param resumptionId
     */
    public void getSub(String resumptionId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("resumptionId", resumptionId);
        // Only this call passes false to sendRequest.
        sendRequest(API.LVZHI_SUB, params, false);
    }

    /**
     * 履职反馈
     * 
     * @param resumptionId
     *            履职记录id，为空时是对整体履职情况的反馈
     * @param content
     */
    public void addFeedBack(String resumptionId, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        // A null record id becomes an empty string, so the parameter is always sent.
        params.put("resumptionId", resumptionId == null ? "" : resumptionId);
        params.put("userId", AppContext.getUser().getId());
        params.put("content", content);
        sendRequest(API.LVZHI_FEEDBACK, params);
    }

    /**
     * 履职考核
     * 
     * @param period
     *            届次，如 011
     * @param times
     *            会次，如 02，空为全部
     */
    public void getCreditList(String period, String times) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Assessment uses the same period and times form as getMyList, without type or theme.
        params.put("userId", AppContext.getUser().getId());
        params.put("period", period);
        params.put("times", times);
        sendRequest(API.LVZHI_CREDIT_LIST, params);
    }
}

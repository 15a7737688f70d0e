/*
 * Builds parameter maps for the opinion statistics, list, detail, submission and message
 * endpoints, and passes each to the inherited sendRequest. getSum and setPercent work on a
 * statistics result list: getSum totals the total fields, and setPercent takes that sum and writes
 * column and percent strings into each map in place. getXLH is overridden with a fixed string for
 * this model.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社情民意数据层
 * 
 */
public class OpinionModel extends BaseModel {

    public OpinionModel(Context context) {
        super(context);
    }

    
    @Override
    protected String getXLH() {
        // A fixed string replaces the inherited getXLH result for every request from this model.
        return "EAFE7ACB-983E-4A39-8B29-9185EE83A495";
    }
    
    /**
     * 获取统计信息
     * 
     * @param startTime
     * @param endTime
     * @param show
     */
    public void getStatistic(String startTime, String endTime, boolean show) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // Start and end times are passed through as given strings; no format check is done here.
        sendRequest(API.OPINION_STATISTIC, params, show);
    }

    /**
     * 统计数量之和
     * 
     * @param list
     * @return
     */
    public int getSum(List<Map<String, String>> list) {
        int sum = 0;
        for (Map<String, String> map : list) {
            // Each total is parsed with Integer.parseInt; a missing or non-numeric value throws
            // NumberFormatException. Totals 3 and 4 give 7.
            sum += Integer.parseInt(map.get("total"));
        }
        return sum;
    }

    /**
     * 设置占比
     * 
     * @param list
     * @param sum
     */
    public void setPercent(List<Map<String, String>> list, int sum) {
        int small;
        float percent;
        for (Map<String, String> map : list) {
            small = Integer.parseInt(map.get("total"));
            // Copies ztcmc into column, so callers read the same label key as
            // ProposalModel.setPercent fills.
            map.put("column", map.get("ztcmc"));
            // A sum of 0 makes this float division give NaN or infinity rather than throwing.
            percent = small * 100f / sum;
            // Rounds to two decimals: total 3 of sum 7 gives 42.857143, times 100 rounds to 4286,
            // and divided by 100 becomes "42.86".
            map.put("percent", String.valueOf(Math.round(percent * 100) / 100.0f));
        }
    }

    /**
     * 社情民意列表
     * 
     * @param userId
     *            委员ID
     * @param key
     *            搜索关键字
     * @param index
     *            页码
     */
    public void getList(String userId, String key, int index) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("keyword", key);
        // Only the page index is sent; no pageSize goes with this list.
        params.put("pageIndex", index);
        sendRequest(API.OPINION_LIST, params);
    }

    /**
     * 社情民意详情
     * 
     * @param id
     *            id
     * @param type
     *            0-提案，1-领办，2-会办
     */
    public void getDetail(String id, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("xgjbh", id);
        // Type 0 and type 1 each send one request. Type 2 sends three requests with the same map,
        // each with false as the last argument. Any other type sends nothing.
        switch (type) {
            case 0:
                sendRequest(API.OPINION_DETAIL1, params);
                break;
            case 1:
                sendRequest(API.OPINION_DETAIL3, params);
                break;
            case 2:
                sendRequest(API.OPINION_DETAIL2_1, params, false);
                sendRequest(API.OPINION_DETAIL2_2, params, false);
                sendRequest(API.OPINION_DETAIL2_3, params, false);
                break;
        }
    }

    /**
     * 添加社情民意
     * 
     * @param title
     * @param content
     */
    public void add(String title, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The submitting user's id comes from AppContext, so a user must be set.
        params.put("userId", AppContext.getUser().getId());
        params.put("ZWBT", title);
        params.put("ZWNR", content);
        sendRequest(API.OPINION_ADD, params);
    }

    /**
     * 获取办批信息
     */
    public void getMessageList() {
        Map<String, Object> params = new HashMap<String, Object>();
        // An empty map is sent, so this list is not filtered or paged by anything here.
        sendRequest(API.OPINION_MESSAGE_LIST, params);
    }

    /**
     * 办批信息详情
     * 
     * @param id
     */
    public void getMessageDetail(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(API.OPINION_MESSAGE_DETAIL, params);
    }

}

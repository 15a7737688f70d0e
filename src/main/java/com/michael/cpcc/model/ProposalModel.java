/*
 * Builds parameter maps for proposal session, statistics, list, feedback, submission and detail
 * endpoints, and passes each to the inherited sendRequest; getXLH is overridden with a fixed
 * string. Several calls read the static AppContext.PROPOSER_ID at call time, so they send whatever
 * value is stored there at that moment. getSum and setPercent prepare a statistics list for
 * display: the count is parsed from proposalcount, and the percentage is copied from the server's
 * proposalpercent value rather than computed.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 政协补充提案数据层
 * 
 */
public class ProposalModel extends BaseModel {

    public ProposalModel(Context context) {
        super(context);
    }

    
    @Override
    protected String getXLH() {
        // A fixed string replaces the inherited getXLH result for this model's requests.
        return "E61BBAF1-3535-4A26-837D-C61D8754D0D3";
    }

    /**
     * 会期
     */
    public void getPeriod() {
        Map<String, Object> params = new HashMap<String, Object>();
        // An empty map is sent, with false as the last argument.
        sendRequest(API.PROPOSAL_PERIOD, params, false);
    }

    /**
     * 获取3个会期
     *
     * @param currentPeriod
     */
    public void getPeriod3(String currentPeriod) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The current session string is sent as periodSessionNow so the endpoint can return the
        // three sessions around it.
        params.put("periodSessionNow",currentPeriod);
        sendRequest(API.PROPOSAL_PERIOD_THREE, params, false);
    }

    /**
     * 获取委员id
     */
    public void getProposerId() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Looks up by the user's getKeyid value, not by getId as most other calls do.
        params.put("keyId", AppContext.getUser().getKeyid());
        sendRequest(API.PROPOSAL_WEIYUAN_ID, params, false);
    }

    /**
     * 获取统计信息
     * 
     * @param type
     *            0-详情界面，1-专委会界面，2-提案类别界面
     * @param periodSession
     *            会期
     * @param show
     */
    public void getStatistic(int type, String periodSession, boolean show) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("periodSession", periodSession);
        // 详情界面
        String url = API.PROPOSAL_STATISTIC_DETAIL;
        if (type == 1) {
            url = API.PROPOSAL_STATISTIC_COLUMN;
        } else if (type == 2) {
            // 提案类别界面
            url = API.PROPOSAL_STATISTIC_TYPE;
        }
        sendRequest(url, params, show);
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
            // Each proposalcount is parsed with Integer.parseInt; a missing or non-numeric value
            // throws NumberFormatException.
            sum += Integer.parseInt(map.get("proposalcount"));
        }
        return sum;
    }

    /**
     * 设置占比
     * 
     * @param list
     *            统计信息集合
     * @param sum
     *            总数
     */
    public void setPercent(List<Map<String, String>> list, int sum) {
        for (Map<String, String> map : list) {
            // 统计比例
            map.put("percent", map.get("proposalpercent"));
            // Only maps carrying category get a column entry; the others keep whatever column they
            // had, if any.
            if (map.containsKey("category")) {
                map.put("column", map.get("category"));
            }
        }
    }

    /**
     * 提案列表
     * 
     * @param proposaltext
     *            标题关键字
     * @param proposalcategory
     *            专委会
     * @param proposalperson
     *            提案人
     * @param periodSession
     *            会期
     * @param index
     *            页码
     */
    public void getList(String proposaltext, String proposalcategory, String proposalperson, int periodSession, int index) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("summary", proposaltext);
        params.put("category", proposalcategory);
        // periodSession is put in as an int, while getStatistic sends it as a string.
        params.put("periodSession", periodSession);
        params.put("name", proposalperson);
        params.put("pageIndex", index);
        // Page size is fixed at AppConfig.PAGE_SIZE.
        params.put("pageSize", AppConfig.PAGE_SIZE);
        sendRequest(API.PROPOSAL_LIST, params);
    }

    /**
     * 反馈列表
     * 
     * @param proposaltext
     *            标题关键字
     * @param proposalcategory
     * @param proposalperson
     * @param periodSession
     * @param index
     */
    public void getFeedbackList(String proposaltext, String proposalcategory, String proposalperson, int periodSession, int index) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("summary", proposaltext);
        params.put("category", proposalcategory);
        params.put("periodSession", periodSession);
        params.put("name", proposalperson);
        // Adds the static PROPOSER_ID to the same filters getList sends, tying the list to one
        // proposer.
        params.put("proposerId", AppContext.PROPOSER_ID);
        params.put("pageIndex", index);
        params.put("pageSize", AppConfig.PAGE_SIZE);
        sendRequest(API.PROPOSAL_FEEDBACK_LIST, params);
    }

    /**
     * 建议提案办理反馈页面
     * 
     * @param proposalId
     */
    public void getFeedback(String proposalId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("proposalId", proposalId);
        // Feedback is looked up by both proposal id and the stored PROPOSER_ID.
        params.put("proposerId", AppContext.PROPOSER_ID);
        sendRequest(API.PROPOSAL_FEEDBACK_DETAIL, params);
    }

    /**
     * 建议提案办理反馈提交
     * 
     * @param proposalId
     * @param feedback
     * @param attitude
     * @param result
     */
    public void addFeedback(String proposalId, String feedback, String attitude, String result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("proposalId", proposalId);
        // The feedback is submitted under the proposer id held in AppContext at call time.
        params.put("proposerId", AppContext.PROPOSER_ID);
        params.put("feedbackText", feedback);
        params.put("attitudesFeedback", attitude);
        params.put("resultFeedback", result);
        sendRequest(API.PROPOSAL_FEEDBACK_SUBMIT, params);
    }

    /**
     * 该提案为哪些委员的领衔提案
     * 
     * @param proposaltext
     *            标题关键字
     * @param proposalcategory
     *            专委会
     * @param periodSession
     *            会期
     */
    public void getListForFirst(String proposaltext, String proposalcategory, int periodSession) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("summary", proposaltext);
        params.put("category", proposalcategory);
        params.put("periodSession", periodSession);
        // Not paged: no pageIndex or pageSize is sent, and false is the last argument.
        params.put("proposerId", AppContext.PROPOSER_ID);
        sendRequest(API.PROPOSAL_LIST_LINGXIAN, params, false);
    }

    /**
     * 该提案为哪些委员的附议提案
     * 
     * @param proposaltext
     *            标题关键字
     * @param proposalcategory
     *            专委会
     * @param periodSession
     *            会期
     */
    public void getListForSecond(String proposaltext, String proposalcategory, int periodSession) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("summary", proposaltext);
        params.put("category", proposalcategory);
        params.put("periodSession", periodSession);
        // Same map as getListForFirst; only the endpoint differs.
        params.put("proposerId", AppContext.PROPOSER_ID);
        sendRequest(API.PROPOSAL_LIST_FUYI, params, false);
    }

    /**
     * 该提案为哪些委员的人员列表
     * 
     * @param proposalperson
     *            搜索的人员
     * @param periodSession
     *            会期
     */
    public void getPeoples(String proposalperson, int periodSession) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", proposalperson);
        // The name filter and session are sent without paging, with false as the last argument.
        params.put("periodSession", periodSession);
        sendRequest(API.PROPOSAL_LIST_PERSON, params, false);
    }

    /**
     * 提交提案
     * 
     * @param title
     * @param content
     * @param basis
     * @param lingxianId
     * @param fuyiId
     */
    public void addProposal(String title, String content, String basis, String lingxianId, String fuyiId) {
        Map<String, Object> params = new HashMap<String, Object>();
        UserInfo user = AppContext.getUser();
        params.put("summary", title);
        params.put("text", content);
        // The session always comes from AppConfig.DEFAULT_PERIODSESSION, not from a caller
        // argument.
        params.put("periodSession", AppConfig.DEFAULT_PERIODSESSION);
        // zhuban is always sent as an empty string.
        params.put("zhuban", "");
        params.put("basis", basis);
        // The lead and seconding ids are passed through as given strings.
        params.put("lingxianId", lingxianId);
        params.put("fuyiId", fuyiId);
        params.put("userId", user.getId());

        sendRequest(API.PROPOSAL_ADD, params);
    }

    /**
     * 协助提案详情
     * 
     * @param proposalId
     *            提案id
     * @param flag
     *            0-反馈，1-委员领衔提案下一级节点， 2-委员附议提案下一级节点
     */
    public void proposalDetail(String proposalId, int flag) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("proposalId", proposalId);
        // url stays empty for any flag outside 0 to 2, and the request is still sent with it.
        String url = "";
        switch (flag) {
            case 0:
                // 协助提案办理反馈页面
                url = API.PROPOSAL_DETAIL1;
                break;
            case 1:
                // 委员领衔提案下一级节点
                url = API.PROPOSAL_DETAIL2;
                break;
            case 2:
                // 委员附议提案下一级节点
                url = API.PROPOSAL_DETAIL3;
                break;
        }
        // Each of the three flags reaches the same two-argument sendRequest; only the endpoint
        // changes.
        sendRequest(url, params);
    }
}

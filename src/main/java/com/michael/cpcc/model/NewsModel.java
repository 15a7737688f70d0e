/*
 * Builds request parameter maps for news, notice, sign-in, file, comment, favourite, message and
 * clue queries, and hands each map to the inherited sendRequest with an endpoint from API. Methods
 * return nothing, and the class keeps no fields of its own. Two private helpers build the paged
 * dynamic and notice queries. The public wrappers over them differ only in category, in a flag
 * sent as "1" or an empty string, in page index and size, and in the boolean passed on as
 * sendRequest's last argument. Many methods read the current user from AppContext, so a user must
 * be set there before they are called.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.UserInfo;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻模块
 * 
 */
public class NewsModel extends BaseModel {

    public NewsModel(Context context) {
        // The context goes straight to BaseModel; nothing else is stored here.
        super(context);
    }

    /**
     * 履职动态
     * 
     * @param index
     */
    public void getDynamicList(int index) {
        // Regular list: the flag is off, so isNPCAndCPPCC is sent as an empty string, with page
        // size AppConfig.PAGE_SIZE and true as the last argument. getNpcDynamicList differs only
        // in turning the flag on.
        getDynamicList(false, index, AppConfig.PAGE_SIZE, true);
    }

    /**
     * 人代会动态
     */
    private void getDynamicList(boolean isNPCAndCPPCC, int index, int size, boolean show) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The title filter is sent empty on every call through this helper, so no title search can
        // be requested here.
        params.put("title", "");
        // The flag goes out as the string "1" when true and as "" when false, never as a boolean
        // value.
        params.put("isNPCAndCPPCC", isNPCAndCPPCC ? "1" : "");
        // 分页参数
        params.put("pageIndex", index);
        params.put("pageSize", size);

        // Uses the three-argument sendRequest so callers decide the last argument; the preview
        // getNpcDynamic, for example, sends page 1, size 5 and false.
        sendRequest(API.DYNAMIC_LIST, params, show);
    }

    /**
     * 履职动态详情
     * 
     * @param id
     */
    public void getDynamicDetail(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the id is sent, with no user id, unlike getNoticeDetail, which also sends userId.
        params.put("id", id);
        sendRequest(API.DYNAMIC_DETAIL, params);
    }

    /**
     * 政协履职
     * 
     * @param index
     */
    public void getNoticeList(int index) {
        // Both categories travel as one comma-separated string in a single category parameter.
        getNoticeList("01,02", false, index, AppConfig.PAGE_SIZE, true);
    }

    /**
     * 签到列表
     * 
     * @param index
     */
    public void getSignList(int index) {
        // The sign-in list reuses the notice endpoint, distinguished only by category "03".
        getNoticeList("03", false, index, AppConfig.PAGE_SIZE, true);
    }

    /**
     * 获取正在召开的会议
     */
    public void getSignList() {
        // Requests a first page of size 1 with false as the last argument, so at most one sign-in
        // record is asked for.
        getNoticeList("03", false, 1, 1, false);
    }

    /**
     * 政协履职
     */
    private void getNoticeList(String category, boolean isNPCAndCPPCC, int index, int size, boolean show) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Calls getId on what AppContext.getUser() returns, so a null user here throws
        // NullPointerException before any request is sent.
        params.put("userId", AppContext.getUser().getId());
        params.put("title", "");
        params.put("category", category);
        params.put("isNPCAndCPPCC", isNPCAndCPPCC ? "1" : "");
        // 分页参数
        params.put("pageIndex", index);
        params.put("pageSize", size);

        sendRequest(API.NOTICE_LIST, params, show);
    }

    /**
     * 当前履职
     */
    public void getCurrent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // An empty map is sent, so no user, title or paging data goes with this request.
        sendRequest(API.AGENT_CURRENT, params, false);
    }

    /**
     * 人大常政履职
     */
    public void getNpcNotice() {
        // Preview form of getNpcNoticeList: flag on, page 1, five items, false instead of true as
        // the last argument.
        getNoticeList("01,02", true, 1, 5, false);
    }

    /**
     * 人大常政履职
     * 
     * @param index
     */
    public void getNpcNoticeList(int index) {
        getNoticeList("01,02", true, index, AppConfig.PAGE_SIZE, true);
    }

    /**
     * 人大动态
     */
    public void getNpcDynamic() {
        // Preview form of getNpcDynamicList with page 1, five items and false as the last
        // argument.
        getDynamicList(true, 1, 5, false);
    }

    /**
     * 人大动态
     * 
     * @param index
     */
    public void getNpcDynamicList(int index) {
        getDynamicList(true, index, AppConfig.PAGE_SIZE, true);
    }

    /**
     * 更新服务信息
     * 
     * @param noticeid
     * @param title
     * @param content
     */
    public void addServiceInfo(String noticeid, String title, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        UserInfo user = AppContext.getUser();
        // The keys here are userid, username and orgid in lower case; the server names must be
        // matched exactly.
        params.put("userid", user.getId());
        params.put("username", user.getUsername());
        params.put("orgid", user.getOrgid());
        // The notice id is sent under adviceId, and the content under adviceContent.
        params.put("adviceId", noticeid);
        params.put("title", title);
        params.put("adviceContent", content);
        // Uses the two-argument sendRequest overload, unlike the list helpers.
        sendRequest(API.COLLECT_ADD, params);
    }

    /**
     * 政协履职详情
     * 
     * @param id
     * @param show
     */
    public void getNoticeDetail(String id, boolean show) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike getDynamicDetail, the detail request also carries the current user's id.
        params.put("userId", AppContext.getUser().getId());
        params.put("id", id);
        sendRequest(API.NOTICE_DETAIL, params, show);
    }

    /**
     * 会议签到
     * 
     * @param id
     * @param active
     */
    public void sign(String id, int active) {
        Map<String, Object> params = new HashMap<String, Object>();
        UserInfo user = AppContext.getUser();
        params.put("id", id);
        params.put("userId", user.getId());
        // active is put in as an int and is not converted to a string.
        params.put("active", active);
        sendRequest(API.NOTICE_SIGN, params);
    }

    /**
     * 文件类别
     * 
     * @param id
     *            0-文件，1-发言
     */
    public void getCategory(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Sent with false as the last argument, like the other lookups that are not paged lists.
        sendRequest(API.FILE_CATEGORY, params, false);
    }

    /**
     * 文件列表
     * 
     * @param index
     * @param lb
     *            文件类型
     * @param lx
     *            文件类别
     * @param bt
     *            标题
     */
    public void getFileList(int index, String lb, String lx, String bt) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Filters by the user's getCppccunitorg value rather than by user id.
        params.put("cppccUnitId", AppContext.getUser().getCppccunitorg());
        params.put("auditStatus", "1");// 默认已发布
        params.put("lb", lb);
        params.put("lx", lx);
        // lb, lx and bt are stored unchanged, so null arguments go into the map as null values.
        params.put("bt", bt);
        // 分页参数
        params.put("pageIndex", index);
        params.put("pageSize", AppConfig.PAGE_SIZE);
        // Page size is fixed at AppConfig.PAGE_SIZE; only the page index varies per call.
        sendRequest(API.FILE_LIST, params);
    }

    /**
     * 文件发言详情
     * 
     * @param id
     * @param show
     */
    public void getFileDetail(String id, boolean show) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("userId", AppContext.getUser().getId());
        sendRequest(API.FILE_DETAIL, params, show);
    }

    /**
     * 评论列表
     * 
     * @param id
     */
    public void getFileCommentList(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(API.FILE_COMMENT_LIST, params);
    }

    /**
     * 添加评论
     * 
     * @param id
     * @param content
     */
    public void addFileComment(String id, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The file id is sent under zhengxieInfoId in the comment, recommend and collect calls,
        // but under id in getFileDetail and getFileCommentList.
        params.put("zhengxieInfoId", id);
        params.put("userId", AppContext.getUser().getId());
        params.put("nr", content);
        sendRequest(API.FILE_COMMENT_ADD, params);
    }

    /**
     * 文件点赞
     * 
     * @param id
     */
    public void addFileZan(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("zhengxieInfoId", id);
        params.put("userId", AppContext.getUser().getId());
        // Recommend, collect and cancel send identical maps; only the API endpoint differs.
        sendRequest(API.FILE_RECOMMEND, params);
    }

    /**
     * 收藏文件
     * 
     * @param id
     */
    public void addFileCollect(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("zhengxieInfoId", id);
        params.put("userId", AppContext.getUser().getId());
        sendRequest(API.FILE_COLLECT_ADD, params);
    }

    /**
     * 取消收藏
     * 
     * @param id
     */
    public void cancelFileCollect(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("zhengxieInfoId", id);
        params.put("userId", AppContext.getUser().getId());
        // Cancelling uses the same keys as addFileCollect, so both must be given the same file id.
        sendRequest(API.FILE_COLLECT_CANCEL, params);
    }

    /**
     * 获取个人信息未处理数量
     */
    public void getUnreadCount() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The current user's id is sent under sjr in every message and reminder method below.
        params.put("sjr", AppContext.getUser().getId());
        sendRequest(API.NEWS_UNREADCOUNT, params);
    }

    /**
     * 消息列表
     * 
     * @param index
     */
    public void getMessageList(int index) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sjr", AppContext.getUser().getId());
        // 分页参数
        params.put("pageIndex", index);
        params.put("pageSize", AppConfig.PAGE_SIZE);
        sendRequest(API.NEWS_MESSAGE, params);
    }

    /**
     * 消息详情
     * 
     * @param id
     */
    public void getMessageDetail(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Only the message id is sent; no sjr goes with the detail request.
        sendRequest(API.NEWS_MESSAGE_DETAIL, params);
    }

    /**
     * 提醒事项列表
     * 
     * @param index
     */
    public void getReminderList(int index) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sjr", AppContext.getUser().getId());
        // 分页参数
        params.put("pageIndex", index);
        params.put("pageSize", AppConfig.PAGE_SIZE);
        // Same parameters as getMessageList; only the endpoint differs.
        sendRequest(API.NEWS_REMINDER, params);
    }

    /**
     * 履职消息列表
     * 
     * @param index
     */
    public void getMessagesForLvZhi(int index) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sjr", AppContext.getUser().getId());
        // 分页参数
        params.put("pageIndex", index);
        params.put("pageSize", AppConfig.PAGE_SIZE);
        // Same paged parameters again, aimed at the NEWS_MESSAGE_LVZHI endpoint.
        sendRequest(API.NEWS_MESSAGE_LVZHI, params);
    }

    /**
     * 设置消息为已读
     * 
     * @param id
     */
    public void setMessageRead(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mid", id);
        params.put("sjr", AppContext.getUser().getId());
        // The message id is sent under mid here, not id, and false is passed as the last argument.
        sendRequest(API.NEWS_MESSAGE_READ, params, false);
    }

    /**
     * 删除消息
     * 
     * @param id
     */
    public void deleteMessage(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("sjr", AppContext.getUser().getId());
        // Deletion sends the message id under id together with sjr.
        sendRequest(API.NEWS_MESSAGE_DELETE, params);
    }

    /**
     * 收藏列表
     * 
     * @param index
     * @param bt
     *            标题
     */
    public void getMyFavorite(int index, String bt) {
        UserInfo user = AppContext.getUser();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", user.getId());
        // Combines the user id with the getCppccunitorg value, so both must be available on the
        // stored user.
        params.put("cppccUnitId", user.getCppccunitorg());
        params.put("bt", bt);
        params.put("auditStatus", "1");// 审核状态，1为已发布
        // 分页参数
        params.put("pageIndex", index);
        params.put("pageSize", AppConfig.PAGE_SIZE);
        sendRequest(API.FAVORITE_LIST, params);
    }

    /**
     * 获取线索列表
     */
    public void getClueList(int pageIndex) {
        Map<String, Object> params = new HashMap<String, Object>();
        // 分页参数
        params.put("pageIndex", pageIndex);
        params.put("pageSize", AppConfig.PAGE_SIZE);
        sendRequest(API.LVZHI_CLUE_LIST, params);
    }

    /**
     * 获取线索详情
     */
    public void getClueDetail(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(API.LVZHI_CLUE_DETAIL, params);
    }
}

/*
 * Builds requests for circles, their posts, comments and likes, each sent through
 * BaseModel.sendRequest. Posting, commenting and liking attach the logged-in user's id. Post and
 * comment text go under the service's own keys bt and nr.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 委员圈数据层
 * 
 */
public class ThemeModel extends BaseModel {

    public ThemeModel(Context context) {
        super(context);
    }

    /**
     * 圈子列表
     */
    public void getList() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The circle list sends no parameters.
        sendRequest(API.THEME_LIST, params);
    }

    /**
     * 圈子详情
     * 
     * @param id
     */
    public void getDetail(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Only the detail call passes false to sendRequest.
        sendRequest(API.THEME_DETAIL, params, false);
    }

    /**
     * 圈子的帖子
     * 
     * @param id
     *            圈子id
     */
    public void getBBS(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("themeId", id);
        // The user id tells the service whose likes to report as flag.
        params.put("userId", AppContext.getUser().getId());
        sendRequest(API.THEME_BBS, params);
    }

    /**
     * 发帖
     * 
     * @param title
     * @param content
     * @param id
     *            圈子id
     */
    public void addBBS(String title, String content, String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("themeId", id);
        params.put("userId", AppContext.getUser().getId());
        // The title goes under bt and the content under nr.
        params.put("bt", title);
        params.put("nr", content);
        sendRequest(API.THEME_BBS_ADD, params);
    }

    /**
     * 评论列表
     * 
     * @param bbsId
     */
    public void getComments(String bbsId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The comment list is read by post id alone.
        params.put("bbsId", bbsId);
        sendRequest(API.THEME_COMMENTS, params);
    }

    /**
     * 添加评论
     * 
     * @param bbsId
     * @param content
     */
    public void addComments(String bbsId, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bbsId", bbsId);
        params.put("userId", AppContext.getUser().getId());
        // Comment text uses nr, the same key as post content.
        params.put("nr", content);
        sendRequest(API.THEME_COMMENTS_ADD, params);
    }

    /**
     * 点赞
     * 
     * @param bbsId
     */
    public void addZan(String bbsId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bbsId", bbsId);
        // A like carries the post and the user who gives it.
        params.put("userId", AppContext.getUser().getId());
        sendRequest(API.THEME_ZAN, params);
    }
}

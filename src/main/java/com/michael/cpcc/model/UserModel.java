/*
 * Builds parameter maps for login, mobile check, verification code, password reset, profile read
 * and update, app version, advertising images, top news and home counts, and passes each to the
 * inherited sendRequest with an API endpoint. No state is kept between calls. The profile, news
 * and count calls read the current user's id from AppContext, so a user must be set first, while
 * the login and reset calls take their ids as arguments.
 */
package com.michael.cpcc.model;

import android.content.Context;

import com.michael.cpcc.AppContext;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息数据层
 * 
 */
public class UserModel extends BaseModel {

    public UserModel(Context context) {
        super(context);
    }

    /**
     * 登陆
     * 
     * @param username
     * @param password
     */
    public void login(String username, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The username is sent under the key loginname.
        params.put("loginname", username);
        params.put("password", password);
        sendRequest(API.USER_LOGIN, params);
    }

    /**
     * 校验手机号
     * 
     * @param username
     * @param mobile
     *            手机号
     */
    public void checkMobile(String username, String mobile) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", username);
        // The username is sent under name, alongside the mobile number.
        params.put("mobile", mobile);
        sendRequest(API.USER_CHECK_MOBILE, params);
    }

    /**
     * 发送验证码
     * 
     * @param mobile
     */
    public void sendCode(String mobile) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The mobile number is sent under receiveNo.
        params.put("receiveNo", mobile);
        sendRequest(API.USER_CODE, params);
    }

    /**
     * 重置密码
     * 
     * @param userid
     * @param password
     */
    public void updatePwd(String userid, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The user id is taken from the caller rather than AppContext, so this works before a user
        // is stored.
        params.put("userid", userid);
        params.put("password", password);
        sendRequest(API.USER_PWD_RESET, params);
    }

    /**
     * 委员信息
     */
    public void getMyInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", AppContext.getUser().getId());
        sendRequest(API.USER_INFO, params);
    }

    /**
     * 修改信息
     * 
     * @param params
     */
    public void updateInfo(Map<String, Object> params) {
        // Writes userid into the caller's own map, replacing any existing userid entry, so the
        // caller's map is changed by this call.
        params.put("userid", AppContext.getUser().getId());
        sendRequest(API.USER_INFO_UPDATE, params);
    }

    /**
     * 获取应用版本号
     * 
     * @param show
     */
    public void getAppVersion(boolean show) {
        Map<String, Object> params = new HashMap<String, Object>();
        // An empty map is sent; only the last argument varies.
        sendRequest(API.SYSTEM_VERSION, params, show);
    }

    /**
     * 广告列表
     */
    public void getAdvertise() {
        Map<String, Object> params = new HashMap<String, Object>();
        // 获取广告条数
        params.put("number", "3");
        sendRequest(API.HOME_IMAGE, params);
    }

    /**
     * 消息提示
     */
    public void getTopNews() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the current user's id under sjr.
        params.put("sjr", AppContext.getUser().getId());
        sendRequest(API.HOME_NEWS, params);
    }

    /**
     * 首页条数
     */
    public void getCount() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sjr", AppContext.getUser().getId());
        // Same parameter as getTopNews; only the endpoint differs.
        sendRequest(API.HOME_COUNT, params);
    }
}

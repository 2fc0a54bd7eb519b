/*
 * Holds a context, a token and a login page URL that is built when first needed. It ends a login
 * screen by finishing the context when that is an Activity and handing an AuthResultModel to
 * AuthResultDispatcher. The two error methods build the model from an error code and
 * ErrorMessages, then go through finishWithResult.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.app.Activity;
import android.content.Context;

import cn.com.chinatelecom.account.session.SessionInfo;
import cn.com.chinatelecom.account.session.callback.AuthResultDispatcher;
import cn.com.chinatelecom.account.resource.ResourceManager;
import cn.com.chinatelecom.account.lib.app.utils.AppUtil;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

/**
 * 认证结果处理类
 *
 */
public class AuthResultHandler {
    protected String token;
    protected String loginPageUrl;
    protected Context context;

    public AuthResultHandler(Context context) {
        this.context = context;
    }

    /**
     * 获取Token
     *
     * @return String
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取登录页地址
     *
     * @return String
     */
    public String getLoginPageUrl() {
        // Built once from the SessionInfo values current at that moment and then reused, so later
        // session changes do not alter the returned URL.
        if (loginPageUrl == null) {
            loginPageUrl = ResourceManager.buildLoginPageUrl(context, AppUtil.getAppInfo(context), SessionInfo.getLoginType(), SessionInfo.getAccessCode(), SessionInfo.getPhone(), SessionInfo.loginState);
        }
        return loginPageUrl;
    }

    /**
     * 设置Token
     *
     * @param token Token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 结束页面并分发认证结果
     */
    public void finishWithResult(AuthResultModel model) {
        // A context that is not an Activity is not finished, but the result is still dispatched.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        AuthResultDispatcher.dispatchResult(model, false);
    }

    /**
     * 登录失败，返回错误码
     *
     * @param errorCode 错误码
     */
    public void finishWithError(int errorCode) {
        AuthResultModel info = new AuthResultModel();
        info.result = errorCode;
        info.msg = ErrorMessages.getMessage(errorCode);
        finishWithResult(info);
    }

    /**
     * 登录失败，返回错误码
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    public void finishWithErrorMessage(int errorCode, String errorMessage) {
        AuthResultModel info = new AuthResultModel();
        info.result = errorCode;
        info.msg = ErrorMessages.getMessageWithDetail(errorCode, errorMessage);
        finishWithResult(info);
    }
}

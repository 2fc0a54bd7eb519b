/*
 * Serves as the process-wide entry point of the login SDK. init stores the app id and secret in
 * SessionInfo, and most other calls forward those stored credentials to AuthManager or
 * UserDeviceManager, or open an authorization, mini, web or QR-code screen. Each auth and mini
 * open method requires init to have run and fails with result -7999001 when the stored switch flag
 * is "1". It then refreshes the cached pre-fetch status and writes session data and the listener
 * into static holders before launching the activity by class name. Screens receive this state
 * through those static holders rather than through intent extras, so every write must come before
 * the launch.
 */
package cn.com.chinatelecom.account.lib.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeInfo;
import cn.com.chinatelecom.account.http.IpResolver;
import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.app.helper.listener.CtListener;
import cn.com.chinatelecom.account.lib.app.helper.listener.PreCodeListener;
import cn.com.chinatelecom.account.lib.app.utils.ActivityLauncher;
import cn.com.chinatelecom.account.lib.app.utils.DebugUtil;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.app.utils.H5ResourceUtils;
import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;
import cn.com.chinatelecom.account.lib.base.entities.QQVerifyResult;
import cn.com.chinatelecom.account.lib.base.entities.SwitchStatusResModel;
import cn.com.chinatelecom.account.lib.base.entities.UserDeviceInfoResModel;
import cn.com.chinatelecom.account.lib.base.entities.WeChatVerifyResult;
import cn.com.chinatelecom.account.lib.base.entities.WeiboVerifyResult;
import cn.com.chinatelecom.account.lib.base.manager.AuthManager;
import cn.com.chinatelecom.account.lib.base.manager.UserDeviceManager;
import cn.com.chinatelecom.account.lib.base.ui.QrCodeWebViewActivity;
import cn.com.chinatelecom.account.lib.base.ui.WebViewActivity;
import cn.com.chinatelecom.account.resource.ResourceManager;
import cn.com.chinatelecom.account.session.SessionInfo;
import cn.com.chinatelecom.account.session.callback.AuthResultDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CtAuth {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CtAuth instance;

    /**
     * Static, so resource updating runs only on the first init in the process, even if init is
     * called again with other credentials.
     */
    private static boolean initialized;

    /**
     * 预取号状态
     */
    private static int authStatus = -1;

    /**
     * authStatus is -1 when no cached access code is available and 0 when one is cached. Each call
     * resets it first, so a stale 0 never survives a cleared cache.
     */
    private void refreshAuthStatus(Context context) {
        authStatus = -1;
        AccessCodeInfo accessCodeInfo = AuthManager.getCachedInfo();
        if (accessCodeInfo == null || (accessCodeInfo != null && TextUtils.isEmpty(accessCodeInfo.accessCode))) {
            if (!NetworkUtils.isNetworkConnected(context)) {  // 无网
                authStatus = -1;
            } else {
                // The background fetch does not update authStatus, so this call still reports -1.
                // Only a later refresh sees a newly cached code.
                startPreload(context);
            }
        } else if (accessCodeInfo != null && !TextUtils.isEmpty(accessCodeInfo.accessCode)) {
            authStatus = 0;
        }
    }


    private void startPreload(Context context) {
        new AuthThread(this, context).start();
    }


    /**
     * Double-checked locking: the synchronized block runs only while the instance is still null,
     * so later calls read the volatile field without locking.
     */
    public static CtAuth getInstance() {
        if (instance == null) {
            synchronized (CtAuth.class) {
                if (instance == null) {
                    instance = new CtAuth();
                }
            }
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        DebugUtil.debugMode = debugMode;
    }

    /**
     * 微信code校验接口
     *
     * @param context 上下文数据
     * @param code    code校验参数信息
     * @param state   状态码
     */
    public WeChatVerifyResult weChatCodeVerify(Context context, String code, String state) {
        // The verify, token and device methods below all read the app id and key stored by init.
        // Before init, they pass whatever SessionInfo holds, with no check here.
        return AuthManager.verifyWeChat(context, SessionInfo.getAppId(),
                SessionInfo.getAppKey(), code, state);
    }

    /**
     * 微信Token校验接口
     *
     * @param context     上下文数据
     * @param accessToken token值
     * @param openId      openId
     * @param uid         uid
     */
    public WeChatVerifyResult weChatTokenVerify(Context context, String accessToken, String openId, String uid) {
        return AuthManager.verifyWeChatExtended(context, SessionInfo.getAppId(),
                SessionInfo.getAppKey(), accessToken, openId, uid);
    }

    /**
     * qq校验接口
     *
     * @param context     上下文数据
     * @param accessToken accessToken
     */
    public QQVerifyResult qqTokenVerify(Context context, String accessToken) {
        return AuthManager.verifyQQ(context, SessionInfo.getAppId(), SessionInfo.getAppKey(),
                accessToken);
    }

    /**
     * 微博校验接口
     *
     * @param context     上下文数据
     * @param accessToken accessToken
     */
    public WeiboVerifyResult weiboVerify(Context context, String accessToken) {
        return AuthManager.verifyWeibo(context, SessionInfo.getAppId(), SessionInfo.getAppKey(),
                accessToken);
    }

    /**
     * 获取当前运营商的无感登录数据
     *
     * @param context     上下文
     * @param accessToken accessToken
     */
    public JSONObject unifyLessLoginSafe(Context context, String accessToken) {
        return AuthManager.requestJsonObject(context, SessionInfo.getAppId(),
                SessionInfo.getAppKey(), accessToken);
    }

    /**
     * 取Activity层预加载
     *
     * @param context 上下文
     */
    public void getPreCode(Context context, String scope, PreCodeListener listener) {
        // Unlike refreshAuthStatus, this runs on a new AuthManager on the caller's thread and
        // reports through the given listener.
        AuthManager am = new AuthManager();
        am.requestPreCode(context, SessionInfo.getAppId(), SessionInfo.getAppKey(), scope, listener);
    }

    /**
     * SDK初始化
     *
     * @param context   Context
     * @param appID     appID
     * @param appSecret appSecret
     */
    public void init(Context context, String appID, String appSecret) {
        // Null arguments are rejected, but empty strings are accepted and stored as they are.
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        if (appID == null) {
            throw new IllegalArgumentException("appKey must not be null!");
        }
        if (appSecret == null) {
            throw new IllegalArgumentException("appSecret must not be null!");
        }
        SessionInfo.setAppId(appID);
        SessionInfo.setAppKey(appSecret);
        // Uses the application context.
        IpResolver.init(context.getApplicationContext());
        if (!initialized) {
            initialized = true;
            // Runs only on the first init because of the initialized flag. Credentials and
            // IpResolver are refreshed on every call.
            new ResourceManager().updateResourcesAsync(context, appID, appSecret);
        }
    }

    /**
     * 打开授权页面
     *
     * @param context  Context
     * @param listener {@link AuthResultListener}
     */
    public void openAuthActivity(Context context, AuthResultListener listener) {
        // Rejects the call when init has not stored credentials.
        if (SessionInfo.getAppId() == null || SessionInfo.getAppKey() == null) {
            throw new IllegalArgumentException("Please call the init method");
        }
        // A switch flag of "1" refuses the request without launching anything. The listener, if
        // present, receives result -7999001 through onFail.
        String switchFlag = H5ResourceUtils.getSwitchFlag(context);
        if ("1".equals(switchFlag)) {
            if (listener != null) {
                AuthResultModel authResultModel = new AuthResultModel();
                authResultModel.result = -7999001;
                authResultModel.msg = ErrorMessages.getMessage(-7999001);
                listener.onFail(authResultModel);
            }
            return;
        }
        // Must run before loginState is assigned, because it recomputes authStatus.
        refreshAuthStatus(context);
        SessionInfo.loginState = authStatus;
        // Clears any AuthInfo left by an earlier token-based open, so the screen starts without a
        // preset token.
        SessionInfo.setAuthInfo(null);
        // The listener is registered before launch so that the new activity can report its result
        // through AuthResultDispatcher.
        AuthResultDispatcher.setListener(listener);
        ActivityLauncher.launch(context,"cn.com.chinatelecom.account.lib.base.ui.AuthActivity");
    }

    /**
     * 打开授权页面
     *
     * @param context  Context
     * @param listener {@link AuthResultListener}
     */
    public void openAuthActivity(Context context, String accessCode, ArrayList<String> tags, HashMap<String, String> params,
                                 AuthResultListener listener) {
        if (SessionInfo.getAppId() == null || SessionInfo.getAppKey() == null) {
            throw new IllegalArgumentException("Please call the init method");
        }
        String switchFlag = H5ResourceUtils.getSwitchFlag(context);
        if ("1".equals(switchFlag)) {
            if (listener != null) {
                AuthResultModel authResultModel = new AuthResultModel();
                authResultModel.result = -7999001;
                authResultModel.msg = ErrorMessages.getMessage(-7999001);
                listener.onFail(authResultModel);
            }
            return;
        }
        refreshAuthStatus(context);
        SessionInfo.AuthInfo authInfo = new SessionInfo.AuthInfo();
        authInfo.token = accessCode;
        authInfo.tags = tags;
        // Without params, only the token and tags are set, and the remaining AuthInfo fields keep
        // their defaults.
        if (params != null) {
            authInfo.loginType = params.get("loginMode");
            String modifyAccount = params.get("modifyAccount");
            // Only the exact string "false" sets enabled to false. A missing value or any other
            // value leaves the default.
            if (!TextUtils.isEmpty(modifyAccount) && modifyAccount.equals("false")) {
                authInfo.enabled = false;
            }
            authInfo.phone = params.get("tokenAccount");
            authInfo.accessCode = params.get("tokenOpenid");
        }
        SessionInfo.loginState = authStatus;
        SessionInfo.setAuthInfo(authInfo);
        AuthResultDispatcher.setListener(listener);
        ActivityLauncher.launch(context,"cn.com.chinatelecom.account.lib.base.ui.AuthActivity");
    }

    /**
     * 打开Mini授权页面
     *
     * @param context  Context
     * @param listener {@link AuthResultListener}
     */
    public void openMiniActivity(final Context context, Map<String, String> params, AuthResultListener listener) {
        if (SessionInfo.getAppId() == null || SessionInfo.getAppKey() == null) {
            throw new IllegalArgumentException("Please call the init method");
        }
        String switchFlag = H5ResourceUtils.getSwitchFlag(context);
        if ("1".equals(switchFlag)) {
            if (listener != null) {
                AuthResultModel authResultModel = new AuthResultModel();
                authResultModel.result = -7999001;
                authResultModel.msg = ErrorMessages.getMessage(-7999001);
                listener.onFail(authResultModel);
            }
            return;
        }
        refreshAuthStatus(context);
        SessionInfo.loginState = authStatus;
        // A fresh OperatorInfo is stored on every call, so options from an earlier mini open do
        // not carry over. Both fields stay unset when params is null.
        SessionInfo.OperatorInfo operatorInfo = new SessionInfo.OperatorInfo();
        if (params != null) {
            operatorInfo.showQa = params.get("isShowQa");
            operatorInfo.showOtherLogin = params.get("isShowOtherLogin");
        }
        SessionInfo.setAuthInfo(null);
        SessionInfo.setOperatorInfo(operatorInfo);
        AuthResultDispatcher.setListener(listener);
        ActivityLauncher.launch(context,"cn.com.chinatelecom.account.lib.mini.ui.MiniAuthActivity");
    }

    /**
     * 打开Mini授权页面
     *
     * @param context  Context
     * @param listener {@link AuthResultListener}
     */
    public void openMiniActivity(Context context, String token, ArrayList<String> tags, Map<String, String> params, AuthResultListener listener) {
        if (SessionInfo.getAppId() == null || SessionInfo.getAppKey() == null) {
            throw new IllegalArgumentException("Please call the init method");
        }
        String switchFlag = H5ResourceUtils.getSwitchFlag(context);
        if ("1".equals(switchFlag)) {
            if (listener != null) {
                AuthResultModel authResultModel = new AuthResultModel();
                authResultModel.result = -7999001;
                authResultModel.msg = ErrorMessages.getMessage(-7999001);
                listener.onFail(authResultModel);
            }
            return;
        }
        refreshAuthStatus(context);
        // Combines both setups: AuthInfo from token, tags and params as in the token-based
        // openAuthActivity, plus OperatorInfo as in the other openMiniActivity.
        SessionInfo.AuthInfo authInfo = new SessionInfo.AuthInfo();
        authInfo.token = token;
        authInfo.tags = tags;
        if (params != null) {
            authInfo.loginType = params.get("loginMode");
            String modifyAccount = params.get("modifyAccount");
            if (!TextUtils.isEmpty(modifyAccount) && modifyAccount.equals("false")) {
                authInfo.enabled = false;
            }
            authInfo.phone = params.get("tokenAccount");
            authInfo.accessCode = params.get("tokenOpenid");
        }
        SessionInfo.setAuthInfo(authInfo);
        SessionInfo.loginState = authStatus;
        SessionInfo.OperatorInfo operatorInfo = new SessionInfo.OperatorInfo();
        if (params != null) {
            operatorInfo.showQa = params.get("isShowQa");
            operatorInfo.showOtherLogin = params.get("isShowOtherLogin");
        }
        SessionInfo.setOperatorInfo(operatorInfo);
        AuthResultDispatcher.setListener(listener);
        ActivityLauncher.launch(context,"cn.com.chinatelecom.account.lib.mini.ui.MiniAuthActivity");
    }

    /**
     * 打开[我的界面]
     *
     * @param context      上下文
     * @param access_token token
     * @param listener     回调监听
     */
    public void openMyPageActivity(Context context, String access_token, CtListener listener) {
        // Reports a null result to the listener and stops when the token is empty. A null listener
        // makes the method return without opening anything.
        if (context == null || (TextUtils.isEmpty(access_token) && listener != null)) {
            listener.onCallBack(null);
            return;
        }
        if (listener == null) {
            return;
        }
        // Passes the stored app id, app key and access token to the web page as intent extras.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("thirdAppId", SessionInfo.getAppId());
        intent.putExtra("thirdAppSecret", SessionInfo.getAppKey());
        intent.putExtra("accessToken", access_token);
        context.startActivity(intent);
        // The listener is handed over through a static field on WebViewActivity. The same pattern
        // is used for QrCodeWebViewActivity below.
        WebViewActivity.listener = listener;
    }

    /**
     * 打开扫码登录界面
     *
     * @param context      上下文
     * @param access_token
     * @param qr_code_data
     * @param listener     回调监听
     */
    public void openQrCodeLoginActivity(Context context, String access_token, String qr_code_data, CtListener listener) {
        if (context == null || (TextUtils.isEmpty(access_token) && listener != null)) {
            listener.onCallBack(null);
            return;
        }
        if (listener == null) {
            return;
        }
        // The request URL is obtained through AuthManager before the activity starts, and only
        // that URL is passed to the screen.
        String requestUrl = AuthManager.fetchSecret(context, SessionInfo.getAppId(), SessionInfo.getAppKey(), access_token, qr_code_data);
        Intent intent = new Intent(context, QrCodeWebViewActivity.class);
        intent.putExtra("requestUrl", requestUrl);
        context.startActivity(intent);
        QrCodeWebViewActivity.listener = listener;
    }

    /**
     * 关闭WebView界面
     */
    public void closeWebViewActivity() {
        try {
            // Finishes whatever instance WebViewActivity currently exposes. Nothing happens when
            // none is open, and exceptions are only printed.
            if (WebViewActivity.getActivity() != null)
                WebViewActivity.getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有设备
     *
     * @param context     上下文
     * @param accessToken accessToken
     */
    public UserDeviceInfoResModel getAllUserDeviceInfo(Context context, String accessToken) {
        // Forwards to UserDeviceManager with the stored credentials and returns its response model
        // unchanged.
        return UserDeviceManager.getAllDevices(context, SessionInfo.getAppId(), SessionInfo.getAppKey(), accessToken);
    }

    /**
     * 删除设备
     *
     * @param context     上下文
     * @param accessToken accessToken
     * @param deviceId    deviceId
     */

    public UserDeviceInfoResModel deleteUserDeviceInfo(Context context, String accessToken, String deviceId) {
        return UserDeviceManager.deleteDevice(context, SessionInfo.getAppId(), SessionInfo.getAppKey(), accessToken, deviceId);
    }

    /**
     * 删除所有设备
     *
     * @param context     上下文
     * @param accessToken accessToken
     */
    public UserDeviceInfoResModel deleteAllUserDeviceInfo(Context context, String accessToken) {
        return UserDeviceManager.deleteAllDevices(context, SessionInfo.getAppId(), SessionInfo.getAppKey(), accessToken);
    }

    /**
     * 查询免密设置状态
     *
     * @param context     上下文
     * @param accessToken accessToken
     */
    public SwitchStatusResModel querySwitchStatus(Context context, String accessToken) {
        return UserDeviceManager.querySwitchStatus(context, SessionInfo.getAppId(), SessionInfo.getAppKey(), accessToken);
    }

    /**
     * 设置免密开关状态
     *
     * @param context     上下文
     * @param accessToken accessToken
     * @param status      免密状态
     */
    public SwitchStatusResModel setUserSwitchStatus(Context context, String accessToken, String status) {
        return UserDeviceManager.setSwitchStatus(context, SessionInfo.getAppId(), SessionInfo.getAppKey(), accessToken, status);
    }
}

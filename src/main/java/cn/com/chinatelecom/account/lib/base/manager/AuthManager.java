/*
 * Obtains access codes over the network and hands them to one of three listener styles, and also
 * wraps a few token-verification calls. requestCode, requestPreCode and requestDeepLinkCode each
 * pick a host from the protocol HttpHelper reports, start a report under a request id, and call
 * dispatchRequest. dispatchRequest either requests at once when the device is on a mobile network,
 * or first asks HostUtil or NetworkSwitch to switch networks and hands them a
 * NetworkRequestCallback. requestAuthResult builds and sends the payload, following a protocol
 * redirect or a list of fallback addresses, and dispatchResult turns the result into callbacks.
 * Successful results also fill the static caches cachedInfo and resultCache, which are read
 * through synchronized accessors.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeInfo;
import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeResult;
import cn.com.chinatelecom.account.core.accesscode.model.AuthCodeResult;
import cn.com.chinatelecom.account.core.accesscode.request.AccessCodeFetcher;
import cn.com.chinatelecom.account.core.accesscode.request.ParamBuilder;
import cn.com.chinatelecom.account.http.HttpHelper;
import cn.com.chinatelecom.account.report.ReportManager;
import cn.com.chinatelecom.account.lib.app.helper.listener.CodeListener;
import cn.com.chinatelecom.account.lib.app.helper.listener.PreCodeListener;
import cn.com.chinatelecom.account.lib.app.utils.DebugUtil;
import cn.com.chinatelecom.account.lib.app.utils.DeviceInfoUtil;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;
import cn.com.chinatelecom.account.lib.base.entities.QQVerifyResult;
import cn.com.chinatelecom.account.lib.base.entities.WeChatVerifyResult;
import cn.com.chinatelecom.account.lib.base.entities.WeiboVerifyResult;
import cn.com.chinatelecom.account.lib.base.utils.Helper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证结果管理器类
 *
 */
public class AuthManager extends TaskManager {
    /**
     * Maps an access code to its cache value. Only cacheResult writes to it, and only for
     * successful results; getCachedResult reads it. It is static, so every instance shares it, and
     * both methods hold the class's lock, as requests end on several threads.
     */
    private static HashMap<String, String> resultCache = new HashMap<>();

    /**
     * Second attempt that requestAuthResult makes after a protocol mismatch, with the host already
     * chosen to match the server's protocol. It builds, sends and handles the reply the same way,
     * but it has no mismatch check, so at most one redirect ever happens. Its exceptions are
     * reported as 80001 rather than 80102. It returns null on an exception, or on 30002 with no
     * addresses.
     */
    private AccessCodeResult fetchAuthResult(Context context, String appId, String secretKey, String scope, String phoneNumber, String host, boolean enableRoute, Network network, String requestId, String op) {
        String scheme = getScheme(host);

        try {
            String params = ParamBuilder.build(context, phoneNumber);
            String request;

            // The scheme of the host decides which Helper routine builds the payload. Hosts that
            // do not start with "https" go through buildHttpRequest.
            if (!TextUtils.isEmpty(scheme) && "https".equals(scheme)) {
                request = Helper.buildHttpsRequest(context, appId, secretKey, scope, ClientInfo.get(context), params);
            } else {
                request = Helper.buildHttpRequest(context, appId, secretKey, scope, ClientInfo.get(context), params);
            }
            JSONObject jsonObject = new JSONObject(request);
            // org.json's opt returns null for an absent key, so a payload without "p" or "k"
            // throws here and the method returns null through the catch.
            String body = jsonObject.opt("p").toString();
            String k = jsonObject.opt("k").toString();
            AccessCodeResult res = AccessCodeFetcher.requestAccessCode(context, host, body, k, network, requestId, op);
            ReportManager.getReport(requestId).setRequestParam(body);
            if (res != null && res.result == 0) {
                return res;
            } else if (res != null && res.result == 30002) {
                if (res.ipList != null && !res.ipList.isEmpty()) {
                    return requestViaRoutes(context, res.ipList, k, enableRoute, network, requestId, op);
                }
            } else if (res != null) {
                return res;
            }

        } catch (Exception e) {
            ReportManager.getReport(requestId).appendError("AuthManager getPreMobile() exception ：" + e.getMessage()).setResultCode(80001).setMessage("请求网络异常");
        }
        return null;
    }

    private static String getScheme(String host) {
        String scheme;
        if (TextUtils.isEmpty(host) || !host.startsWith("https")) {
            scheme = "http";
        } else {
            scheme = "https";
        }
        return scheme;
    }

    /**
     * 微博验证
     *
     * @param context         上下文
     * @param appId           appId
     * @param secretKey       secretKey
     * @param accessToken     accessToken
     * @return WeiboVerifyResult 验证结果
     */
    public static WeiboVerifyResult verifyWeibo(final Context context, String appId, String secretKey, final String accessToken) {
        WeiboVerifyResult weiboVerifyResult = new WeiboVerifyResult();
        // An empty or null token is rejected here with -7998 and no request is made. appId and
        // secretKey are not checked.
        if (TextUtils.isEmpty(accessToken)) {
            weiboVerifyResult.result = -7998;
            weiboVerifyResult.msg = "参数不能为空";
        } else {
            weiboVerifyResult = AccessCodeFetcher.verifyWeibo(context, appId, secretKey, accessToken);
        }
        return weiboVerifyResult;
    }

    /**
     * Info from the last success delivered to an AuthCallback or a CodeListener, written by
     * dispatchResult through setCachedInfo. Each newer success replaces it, and it stays null
     * until the first one.
     */
    private static AccessCodeInfo cachedInfo = null;

    /**
     * 获取缓存的AccessCode信息
     *
     * @return AccessCodeInfo 缓存信息
     */
    public static synchronized AccessCodeInfo getCachedInfo() {
        return cachedInfo;
    }

    /**
     * 设置缓存的AccessCode信息
     *
     * @param info 缓存信息
     */
    public static synchronized void setCachedInfo(AccessCodeInfo info) {
        cachedInfo = info;
    }

    /**
     * 回调接口
     *
     */
    public interface AuthCallback {
        /**
         * 获接口成功回调的AccessCode信息
         *
         * @param result AccessCodeResult 请求AccessCode结果
         * @param info   AccessCodeInfo  认证信息
         */
        void onSuccess(AccessCodeResult result, AccessCodeInfo info);

        /**
         * 失败回调
         *
         * @param errorCode     错误码
         * @param message       提示信息
         */
        void onFail(int errorCode, String message, int networkType, String specialRemark);

    }

    private void requestCodeWithListener(Context context, String appId, String secretKey, CodeListener listener) {
        requestCodeInternal(context, appId, secretKey, listener, true);
    }

    /**
     * Wraps the result handling in a CodeResultBroadcaster that holds the context only through a
     * WeakReference. This is the only path that passes useNetworkReq as true, so it is the only
     * one that lets dispatchRequest use NetworkSwitch.
     */
    public void requestCode(Context context, String appId, String secretKey) {
        WeakReference<Context> reference = new WeakReference<>(context);
        requestCodeWithListener(context, appId, secretKey, new CodeResultBroadcaster(this, reference));
    }

    private void requestCodeInternal(final Context context, final String appId, final String secretKey, CodeListener listener, boolean useNetworkReq) {
        // Without a listener nothing can be reported, so the call is dropped silently.
        if (listener == null) {
            return;
        }
        if (context == null && listener != null) {
            listener.onFail(-8102, ErrorMessages.getMessage(-8102));
            return;
        }
        String p = HttpHelper.getProtocol(context);
        // The protocol "https" selects Helper.getHttpsHost(appId) as the host, and anything else
        // selects Helper.getHttpHost(). The same rule is repeated in requestDeepLinkCode, in
        // requestPreCode and in the protocol-mismatch redirect.
        String host = !TextUtils.isEmpty(p) && "https".equals(p) ? Helper.getHttpsHost(appId) : Helper.getHttpHost();

        // Each call gets a fresh request id. It keys the report built here and is carried through
        // every later request and callback.
        String requestId = DeviceInfoUtil.getRequestId();
        String deviceId = DeviceInfoUtil.getLogDeviceId(context);
        String op = getBusinessType(p);
        ReportManager.getReport(requestId).setDeviceId(deviceId).setTag(op).
                setNetworkType(NetworkUtils.getNetworkType(context));
        // The suffix "qhx" fills the scope slot of requestAuthResult. extraParams is empty, so
        // ParamBuilder.build receives an empty string as its second argument.
        dispatchRequest(context, appId, secretKey, "qhx", host, "", listener, null, null, useNetworkReq, requestId, op);
    }

    /**
     * 设置认证结果缓存
     *
     * @param result AccessCodeResult
     */
    public static synchronized void cacheResult(AccessCodeResult result) {
        // A null result, a failure, or a success lacking accessCode or cacheValue leaves the map
        // untouched. A repeated accessCode overwrites the older value.
        if (result != null) {
            if (resultCache == null) {
                resultCache = new HashMap<>();
            }
            try {
                if (result.result == 0 && !TextUtils.isEmpty(result.accessCode) && !TextUtils.isEmpty(result.cacheValue)) {
                    resultCache.put(result.accessCode, result.cacheValue);
                }
            } catch (Exception e) {
                if (DebugUtil.debugMode) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 携带额外参数请求AccessCode
     *
     * @param context      上下文
     * @param appId        appId
     * @param secretKey    secretKey
     * @param schemaParams 额外参数
     * @param requestId    requestId
     * @param callback     AuthCallback对象
     */
    public void requestDeepLinkCode(Context context, String appId, String secretKey, final String schemaParams, String requestId, final AuthCallback callback) {
        if (callback == null) {
            return;
        }
        if (context == null && callback != null) {
            callback.onFail(-8102, ErrorMessages.getMessage(-8102), -1, "");
            return;
        }
        // The caller's requestId is used as given rather than a new one. schemaParams travels as
        // extraParams and reaches ParamBuilder.build as its second argument.
        String p = HttpHelper.getProtocol(context);
        String host = !TextUtils.isEmpty(p) && "https".equals(p) ? Helper.getHttpsHost(appId) : Helper.getHttpHost();
        String deviceId = DeviceInfoUtil.getLogDeviceId(context);
        String op = getBusinessType(p);
        ReportManager.getReport(requestId).setDeviceId(deviceId).setTag(op).
                setNetworkType(NetworkUtils.getNetworkType(context));
        // Only the AuthCallback is set, so dispatchResult answers it without touching
        // ReportManager. useNetworkReq is false, so any network switch goes through HostUtil.
        dispatchRequest(context, appId, secretKey, "dl", host, schemaParams, null, null, callback, false, requestId, op);
    }

    /**
     * 结果成功且带有数据时，在子线程中执行后续任务
     *
     * @param context   上下文
     * @param appId     appId
     * @param secretKey secretKey
     * @param result    结果
     */
    public static void reportAuthResult(final Context context, final String appId, final String secretKey, final AuthCodeResult result) {
        // Only a success carrying a non-empty scope schedules FetchAccessCodeRunnable on the
        // shared three-thread pool. The method returns at once and never reports the task's
        // outcome.
        if (result != null && result.result == 0) {
            final String scope = result.scope;
            if (!TextUtils.isEmpty(scope)) {
                TaskManager.execute(new FetchAccessCodeRunnable(context, appId, secretKey, scope));
            }
        }
    }

    /**
     * 获取认证结果缓存值
     *
     * @param accessCode accessCode
     * @return String 认证结果缓存值
     */
    public static synchronized String getCachedResult(String accessCode) {
        // A missing key yields the empty string rather than null. HashMap accepts a null key, so
        // get(null) simply misses and also gives "".
        String str = "";
        try {
            String data = resultCache.get(accessCode);
            if (data != null) {
                str = data;
            }
        } catch (Exception e) {

        }
        return str;
    }

    public static JSONObject requestJsonObject(Context context, String appId, String secretKey, String scope) {
        String jsonCode = AccessCodeFetcher.requestJson(context, appId, secretKey, null, scope);
        // The method never returns null. An empty, null or unparsable response leaves this empty
        // JSONObject as the result.
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(jsonCode)) {
                object = new JSONObject(jsonCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * 请求预取号Code
     *
     * @param context   上下文
     * @param appId     appId
     * @param secretKey secretKey
     * @param scope     scope
     * @param listener  回调接口
     */
    public void requestPreCode(final Context context, final String appId, final String secretKey, final String scope, final PreCodeListener listener) {
        if (listener == null) {
            return;
        }
        if (context == null && listener != null) {
            listener.onFail(-8102, ErrorMessages.getMessage(-8102));
            return;
        }

        String p = HttpHelper.getProtocol(context);
        String host = !TextUtils.isEmpty(p) && "https".equals(p) ? Helper.getHttpsHost(appId) : Helper.getHttpHost();
        String requestId = DeviceInfoUtil.getRequestId();
        String deviceId = DeviceInfoUtil.getLogDeviceId(context);
        String op = getBusinessType(p);
        ReportManager.getReport(requestId).setDeviceId(deviceId).setTag(op).
                setNetworkType(NetworkUtils.getNetworkType(context)).setApiName("preCode");
        // scope is passed as the suffix, and the report carries the api name preCode. On success
        // the PreCodeListener gets the code, but cachedInfo is not updated for this path.
        dispatchRequest(context, appId, secretKey, scope, host, "", null, listener, null, false, requestId, op);
    }

    /**
     * "https" gives "presdk"; anything else, including null, gives "pe". The value tags the report
     * and is passed on as op to each request.
     */
    private String getBusinessType(String p) {
        return !TextUtils.isEmpty(p) && "https".equals(p) ? "presdk" : "pe";
    }

    private void dispatchRequest(final Context context, final String appId, final String secretKey, final String suffix, final String fullHost, final String extraParams, final CodeListener listener, final PreCodeListener preCodeListener, final AuthCallback authCallback, final boolean useNetworkReq, final String requestId, final String operType) {

        if (preCodeListener == null && listener == null && authCallback == null) {
            return;
        }
        // These checks repeat the callers' because this method takes any of three listener types.
        // The order listener, then preCodeListener, then authCallback decides which one gets the
        // error when more than one is set.
        if (context == null) {
            if (listener != null) {
                listener.onFail(-8102, ErrorMessages.getMessage(-8102));
            } else if (preCodeListener != null) {
                preCodeListener.onFail(-8102, ErrorMessages.getMessage(-8102));
            } else if (authCallback != null) {
                authCallback.onFail(-8102, ErrorMessages.getMessage(-8102), -1, "");
            }
            return;
        }
        // Each error branch here returns. If no listener were set, the earlier return would
        // already have run, so control never falls through with the network unavailable.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onFail(-8100, ErrorMessages.getMessage(-8100));
                return;
            } else if (preCodeListener != null) {
                preCodeListener.onFail(-8100, ErrorMessages.getMessage(-8100));
                return;
            } else if (authCallback != null) {
                authCallback.onFail(-8100, ErrorMessages.getMessage(-8100), -1, "");
                return;
            }
        }
        // On a mobile network the request, the caching and the callbacks all run synchronously on
        // the calling thread, with enableRoute false and no bound Network.
        if (NetworkUtils.isMobileNetwork(context)) {
            AccessCodeResult accessCodeResult = requestAuthResult(context, appId, secretKey, suffix, extraParams, fullHost, false, null, requestId, operType);
            cacheResult(accessCodeResult);
            dispatchResult(context, accessCodeResult, listener, preCodeListener, authCallback, requestId);
        } else {
            // 否则先切换网络，在回调中再请求
            final HostUtil hostUtil = new HostUtil();
            // The callback carries everything needed to make the request once a network is ready.
            // hostUtil is given to it as well as used for the switch below.
            NetworkRequestCallback callback = new NetworkRequestCallback(this, context, appId, secretKey, suffix, extraParams, fullHost, requestId, operType, listener, hostUtil, useNetworkReq, preCodeListener, authCallback);
            // Only a CodeListener with useNetworkReq, which requestCode alone sets, uses the
            // NetworkSwitch singleton. Every other request uses the fresh HostUtil.
            if (listener != null && useNetworkReq) {
                NetworkSwitch.getInstance().switchNetwork(context, fullHost, callback);
            } else {
                hostUtil.switchNetwork(context, fullHost, callback);
            }
        }
    }

    /**
     * When an AuthCallback is present, it is the only one answered, and the report is neither
     * filled nor queued. Otherwise the report is finalized and queued first, and preCodeListener
     * is preferred over listener. A null result maps to -8102 for every listener kind.
     */
    void dispatchResult(Context context, AccessCodeResult accessCodeResult, CodeListener listener, PreCodeListener preCodeListener, AuthCallback authCallback, String requestId) {
        if (authCallback != null) {
            if (accessCodeResult != null) {
                if (accessCodeResult.result == 0) {
                    AccessCodeInfo info = new AccessCodeInfo();
                    info.accessCode = accessCodeResult.accessCode;
                    info.detail = accessCodeResult.detail;
                    info.timestamp = System.currentTimeMillis();
                    info.extra = accessCodeResult.extra;
                    info.data = accessCodeResult.data;
                    // setCachedInfo runs before the callback, so code inside onSuccess already
                    // sees the new info through getCachedInfo.
                    setCachedInfo(info);
                    authCallback.onSuccess(accessCodeResult, info);
                } else {
                    authCallback.onFail(accessCodeResult.result, accessCodeResult.msg, -1, "");
                }
            } else {
                authCallback.onFail(-8102, ErrorMessages.getMessage(-8102), -1, "");
            }
        } else {
            ReportManager.setResult(accessCodeResult, requestId);
            ReportManager.enqueueLog(context, requestId);

            if (preCodeListener != null) {
                if (accessCodeResult != null) {
                    if (accessCodeResult.result == 0) {
                        preCodeListener.onSuccess(accessCodeResult.result, accessCodeResult.accessCode, accessCodeResult.msg, accessCodeResult.data);
                    } else {
                        preCodeListener.onFail(accessCodeResult.result, accessCodeResult.msg);
                    }
                } else {
                    preCodeListener.onFail(-8102, ErrorMessages.getMessage(-8102));
                }
            } else if (listener != null) {
                if (accessCodeResult != null) {
                    if (accessCodeResult.result == 0) {
                        AccessCodeInfo info = new AccessCodeInfo();
                        info.accessCode = accessCodeResult.accessCode;
                        info.detail = accessCodeResult.detail;
                        info.timestamp = System.currentTimeMillis();
                        info.extra = accessCodeResult.extra;
                        info.data = accessCodeResult.data;
                        setCachedInfo(info);
                        listener.onSuccess(accessCodeResult.result, accessCodeResult.msg, accessCodeResult.data);
                    } else {
                        listener.onFail(accessCodeResult.result, accessCodeResult.msg);
                    }
                } else {
                    listener.onFail(-8102, ErrorMessages.getMessage(-8102));
                }
            }
        }
    }

    /**
     * Builds the request with the Helper routine that matches the host's scheme and splits it into
     * body "p" and key "k". It then sends it through AccessCodeFetcher, over the given Network
     * when one is passed. Success and ordinary failures are returned as the server gave them; an
     * exception, or 30002 without addresses, gives null. Example: an "http" host answered with a
     * mismatch whose protocol is "https" is resent once to Helper.getHttpsHost(appId).
     */
    final AccessCodeResult requestAuthResult(Context context, String appId, String secretKey, String scope, String phoneNumber, String host, boolean enableRoute, Network network, String requestId, String op) {
        String scheme = getScheme(host);
        try {
            String params = ParamBuilder.build(context, phoneNumber);
            String request;
            if (!TextUtils.isEmpty(scheme) && "https".equals(scheme)) {
                request = Helper.buildHttpsRequest(context, appId, secretKey, scope, ClientInfo.get(context), params);
            } else {
                request = Helper.buildHttpRequest(context, appId, secretKey, scope, ClientInfo.get(context), params);
            }
            JSONObject jsonObject = new JSONObject(request);
            String body = jsonObject.opt("p").toString();
            String k = jsonObject.opt("k").toString();

            AccessCodeResult res = AccessCodeFetcher.requestAccessCode(context, host, body, k, network, requestId, op);
            // The body is recorded only after requestAccessCode returns without throwing.
            ReportManager.getReport(requestId).setRequestParam(body);
            if (res != null && res.isProtocolMismatch(scheme)) {
                String realHost;
                if (("https".equals(res.protocol))) {
                    realHost = Helper.getHttpsHost(appId);
                } else {
                    realHost = Helper.getHttpHost();
                }
                return fetchAuthResult(context, appId, secretKey, scope, phoneNumber, realHost, enableRoute, network, requestId, op);
            } else if (res != null && res.result == 0) {
                return res;
            } else if (res != null && res.result == 30002) {
                if (res.ipList != null && !res.ipList.isEmpty()) {
                    return requestViaRoutes(context, res.ipList, k, enableRoute, network, requestId, op);
                }
            } else if (res != null) {
                return res;
            }

        } catch (Exception e) {
            // Any exception here is reported as 80102, including a missing "p" or "k", and the
            // method returns null, which dispatchResult maps to -8102.
            ReportManager.getReport(requestId).appendError("AuthManager getPreMobile() exception ：" + e.getMessage()).setResultCode(80102).setMessage("预登录异常");
        }
        return null;
    }

    /**
     * 依次使用列表中的地址请求AccessCode，返回第一个成功的结果
     */
    private AccessCodeResult requestViaRoutes(Context context, List<String> list, String k, boolean enableRoute, Network network, String requestId, String op) {
        // Addresses are tried in list order with the key from the first request. A non-zero result
        // is dropped and the next address tried, so when every answer fails the method returns
        // null, not the last error.
        for (int i = 0; i < list.size(); i++) {
            try {
                String ip = list.get(i);
                if (!TextUtils.isEmpty(ip)) {
                    // The explicit route is added only below Lollipop, with a non-null context and
                    // enableRoute true. dispatchRequest always passes false, so on its path this
                    // step is skipped.
                    if (context != null && enableRoute && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
                        if (netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                            // 低版本系统通过反射为该地址指定移动网络路由
                            int hostAddress = HostUtil.toInt(HostUtil.resolveHost(ip));
                            Method requestMethod = Class.forName("android.net.ConnectivityManager").getMethod("requestRouteToHost", Integer.TYPE, Integer.TYPE);
                            requestMethod.invoke(cm, ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
                        }
                    }
                }

                // An empty address still reaches requestAccessCodeByIp; only the routing step is
                // skipped for it.
                AccessCodeResult accessCodeResult = AccessCodeFetcher.requestAccessCodeByIp(context, ip, k, requestId, network, op);
                if (accessCodeResult != null && accessCodeResult.result == 0) {
                    return accessCodeResult;
                }
            } catch (Exception e) {
                // A failure for one address is printed and the loop continues with the next.
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 请求并返回字符串结果
     *
     * @param context     上下文
     * @param appId       appId
     * @param secretKey   secretKey
     * @param openId      openId
     * @param accessToken accessToken
     * @return String 请求结果
     */
    public static String fetchSecret(final Context context, final String appId, final String secretKey, final String openId, final String accessToken) {
        return AccessCodeFetcher.fetchSecret(context, appId, secretKey, openId, accessToken);
    }

    /**
     * 微信验证接口(扩展版）
     *
     * @param context     上下文
     * @param appId       appId
     * @param secretKey   secretKey
     * @param accessToken accessToken
     * @param openId      openId
     * @param scope       scope
     * @return WeChatVerifyResult 验证结果
     */
    public static WeChatVerifyResult verifyWeChatExtended(final Context context, final String appId, final String secretKey, final String accessToken, final String openId, final String scope) {
        WeChatVerifyResult weChatVerifyResult = new WeChatVerifyResult();
        // Both accessToken and openId must be non-empty, or -7998 is returned without a request.
        // scope is passed through unchecked.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            weChatVerifyResult.result = -7998;
            weChatVerifyResult.msg = "参数不能为空";
        } else {
            weChatVerifyResult = AccessCodeFetcher.verifyWeChatExtended(context, appId, secretKey, accessToken, openId, scope);
        }

        return weChatVerifyResult;
    }


    /**
     * QQ验证接口
     *
     * @param context     上下文
     * @param appId       appId
     * @param secretKey   secretKey
     * @param accessToken accessToken
     * @return QQVerifyResult 验证结果
     */
    public static QQVerifyResult verifyQQ(final Context context, final String appId, final String secretKey, final String accessToken) {
        QQVerifyResult qqVerifyResult = new QQVerifyResult();
        // An empty or null token returns -7998 without contacting the server.
        if (TextUtils.isEmpty(accessToken)) {
            qqVerifyResult.result = -7998;
            qqVerifyResult.msg = "参数不能为空";
        } else {
            qqVerifyResult = AccessCodeFetcher.verifyQQ(context, appId, secretKey, accessToken);
        }
        return qqVerifyResult;
    }

    /**
     * 微信验证接口
     *
     * @param context     上下文
     * @param appId       appId
     * @param secretKey   secretKey
     * @param accessToken accessToken
     * @param openId      openId
     * @return WeChatVerifyResult 验证结果
     */
    public static WeChatVerifyResult verifyWeChat(final Context context, final String appId, final String secretKey, final String accessToken, final String openId) {
        WeChatVerifyResult weChatVerifyResult = new WeChatVerifyResult();
        // Same local check as verifyWeChatExtended, with no scope passed on.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            weChatVerifyResult.result = -7998;
            weChatVerifyResult.msg = "参数不能为空";
        } else {
            weChatVerifyResult = AccessCodeFetcher.verifyWeChat(context, appId, secretKey, accessToken, openId);
        }

        return weChatVerifyResult;
    }

}

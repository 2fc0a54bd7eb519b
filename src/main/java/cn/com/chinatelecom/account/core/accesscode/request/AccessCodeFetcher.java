package cn.com.chinatelecom.account.core.accesscode.request;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeInfo;
import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeResult;
import cn.com.chinatelecom.account.core.api.model.ResourceResponse;
import cn.com.chinatelecom.account.core.api.model.ResponseParser;
import cn.com.chinatelecom.account.crypto.XxteaUtil;
import cn.com.chinatelecom.account.http.HttpHelper;
import cn.com.chinatelecom.account.http.HttpResponse;
import cn.com.chinatelecom.account.lib.app.utils.DeviceInfoUtil;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.base.entities.QQVerifyResult;
import cn.com.chinatelecom.account.lib.base.entities.WeChatVerifyResult;
import cn.com.chinatelecom.account.lib.base.entities.WeiboVerifyResult;
import cn.com.chinatelecom.account.lib.base.manager.AuthManager;
import cn.com.chinatelecom.account.lib.base.manager.ClientInfo;
import cn.com.chinatelecom.account.lib.base.utils.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sign-in service's calls. Each answer is {"result", "msg", ...} with its "data" sealed under
 * the request's key (see Helper).
 */
public class AccessCodeFetcher {

    private static final int REQ_GET = 0;
    private static final int REQ_POST = 1;

    /**
     * Posts a sealed access-code request (p) to host; k opens the answer.
     */
    public static AccessCodeResult requestAccessCode(Context context, String host, String p, String k, Network network, String requestId, String op) {
        HttpResponse response = HttpHelper.request(context, host + "preLogin", null, p, network, 0, requestId, REQ_POST, network != null, op, false);
        return toAccessCodeResult(response, k);
    }

    /**
     * Asks one of the addresses that a 30002 answer listed for the answer to the same request.
     */
    public static AccessCodeResult requestAccessCodeByIp(Context context, String ip, String k, String requestId, Network network, String op) {
        HttpResponse response = HttpHelper.request(context, ip, null, null, network, 0, requestId, REQ_GET, false, op, false);
        return toAccessCodeResult(response, k);
    }

    private static AccessCodeResult toAccessCodeResult(HttpResponse response, String k) {
        AccessCodeResult result = new AccessCodeResult();
        JSONObject answer = open(response.result, k);
        result.result = answer.optInt("result", 80001);
        result.msg = answer.optString("msg");
        result.protocol = response.protocol;
        JSONArray ipList = answer.optJSONArray("ipList");
        if (ipList != null) {
            result.ipList = new ArrayList<>();
            for (int i = 0; i < ipList.length(); i++) {
                result.ipList.add(ipList.optString(i));
            }
        }
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            result.accessCode = data.optString("accessCode");
            result.detail = data.optString("expiredTime");
            result.extra = data.optString("operatorType");
            result.data = data.optString("number");
            result.cacheValue = data.optString("cacheValue");
        }
        return result;
    }

    /**
     * The answer as JSON, its data opened with k; empty when it can't be read.
     */
    private static JSONObject open(String text, String k) {
        try {
            JSONObject answer = new JSONObject(text);
            String data = answer.optString("data");
            if (!TextUtils.isEmpty(data)) {
                answer.put("data", new JSONObject(XxteaUtil.decryptToString(data, "UTF-8", k)));
            }
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private static JSONObject errorAnswer(int code) {
        try {
            return new JSONObject(ErrorMessages.build(code, ErrorMessages.getMessage(code)));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * A request sealed for the app at the address of the protocol in use: "p" (the body), "k"
     * (the key that opens the answer) and "host".
     */
    private static JSONObject seal(Context context, String appId, String secret, String scope, String params) throws Exception {
        boolean https = "https".equals(HttpHelper.getProtocol(context));
        String clientInfo = ClientInfo.get(context);
        JSONObject request = new JSONObject(https ? Helper.buildHttpsRequest(context, appId, secret, scope, clientInfo, params)
                : Helper.buildHttpRequest(context, appId, secret, scope, clientInfo, params));
        return request.put("host", https ? Helper.getHttpsHost(appId) : Helper.getHttpHost());
    }

    /**
     * Calls the service's api with the params, sealed for the app, at the address of the protocol
     * in use; returns the opened answer.
     */
    public static JSONObject requestService(Context context, String api, String appId, String secret, String scope, JSONObject params) {
        try {
            JSONObject request = seal(context, appId, secret, scope, params.toString());
            HttpResponse response = HttpHelper.request(context, request.getString("host") + api, null, request.getString("p"), null, 0,
                    DeviceInfoUtil.getRequestId(), REQ_POST, false, api, false);
            return open(response.result, request.getString("k"));
        } catch (Exception e) {
            e.printStackTrace();
            return errorAnswer(80001);
        }
    }

    /**
     * Request parameters from name and value pairs.
     */
    public static JSONObject params(String... pairs) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                params.put(pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Gets an access code for the scope and caches it, with its cache value, for the SDK's next
     * use.
     */
    public static void fetch(Context context, String appId, String secret, String scope) {
        try {
            JSONObject request = seal(context, appId, secret, scope, ParamBuilder.build(context, ""));
            AccessCodeResult result = requestAccessCode(context, request.getString("host"),
                    request.getString("p"), request.getString("k"), null, DeviceInfoUtil.getRequestId(), scope);
            if (result.result == 0) {
                AuthManager.cacheResult(result);
                AccessCodeInfo info = new AccessCodeInfo();
                info.accessCode = result.accessCode;
                info.detail = result.detail;
                info.timestamp = System.currentTimeMillis();
                info.extra = result.extra;
                info.data = result.data;
                AuthManager.setCachedInfo(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The address of the QR code login page for the scanned code, or "" when the service refuses.
     */
    public static String fetchSecret(Context context, String appId, String secret, String accessToken, String qrCode) {
        JSONObject answer = requestService(context, "qrLogin", appId, secret, "qrLogin", params("accessToken", accessToken, "qrCode", qrCode));
        JSONObject data = answer.optJSONObject("data");
        return data != null ? data.optString("url") : "";
    }

    /**
     * The service's answer for the access token, as JSON text; "" when there is none.
     */
    public static String requestJson(Context context, String appId, String secret, String openId, String accessToken) {
        JSONObject answer = requestService(context, "unifyLogin", appId, secret, "unifyLogin", params("accessToken", accessToken, "openId", openId));
        return answer.length() == 0 ? "" : answer.toString();
    }

    /**
     * A third-party credential check: the service's result code and what it says of it.
     */
    private static JSONObject verify(Context context, String api, String appId, String secret, String... pairs) {
        return requestService(context, api, appId, secret, api, params(pairs));
    }

    public static WeChatVerifyResult verifyWeChat(Context context, String appId, String secret, String code, String state) {
        JSONObject answer = verify(context, "verifyWeChat", appId, secret, "code", code, "state", state);
        WeChatVerifyResult result = new WeChatVerifyResult();
        result.result = answer.optInt("result", 80001);
        result.msg = answer.optString("msg");
        return result;
    }

    public static WeChatVerifyResult verifyWeChatExtended(Context context, String appId, String secret, String accessToken, String openId, String uid) {
        JSONObject answer = verify(context, "verifyWeChatToken", appId, secret, "accessToken", accessToken, "openId", openId, "uid", uid);
        WeChatVerifyResult result = new WeChatVerifyResult();
        result.result = answer.optInt("result", 80001);
        result.msg = answer.optString("msg");
        return result;
    }

    public static QQVerifyResult verifyQQ(Context context, String appId, String secret, String accessToken) {
        JSONObject answer = verify(context, "verifyQQ", appId, secret, "accessToken", accessToken);
        QQVerifyResult result = new QQVerifyResult();
        result.result = answer.optInt("result", 80001);
        result.msg = answer.optString("msg");
        return result;
    }

    public static WeiboVerifyResult verifyWeibo(Context context, String appId, String secret, String accessToken) {
        JSONObject answer = verify(context, "verifyWeibo", appId, secret, "accessToken", accessToken);
        WeiboVerifyResult result = new WeiboVerifyResult();
        result.result = answer.optInt("result", 80001);
        result.msg = answer.optString("msg");
        return result;
    }

    /**
     * The service's newer page packages for the versions and types the SDK holds.
     */
    public static ResourceResponse requestUpdateInfo(Context context, String appId, String secret, String versionCode, String resourceType, String updateInterval) {
        JSONObject answer = requestService(context, "resourceUpdate", appId, secret, "resourceUpdate",
                params("versionCode", versionCode, "resourceType", resourceType, "updateInterval", updateInterval));
        ResourceResponse response = new ResourceResponse();
        response.result = answer.optInt("result", 80001);
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            response.updateInterval = data.optLong("updateInterval");
            JSONArray list = data.optJSONArray("resourceList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                ResponseParser resource = new ResponseParser();
                resource.versionCode = item.optString("versionCode");
                resource.resourceType = item.optString("resourceType");
                resource.downloadUrl = item.optString("downloadUrl");
                resource.md5 = item.optString("md5");
                response.resourceList.add(resource);
            }
        }
        return response;
    }
}

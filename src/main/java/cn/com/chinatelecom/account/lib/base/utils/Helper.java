package cn.com.chinatelecom.account.lib.base.utils;

import android.content.Context;

import cn.com.chinatelecom.account.crypto.Base64Util;
import cn.com.chinatelecom.account.crypto.DateParser;
import cn.com.chinatelecom.account.crypto.RsaUtil;
import cn.com.chinatelecom.account.crypto.XxteaUtil;
import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Seals what the SDK sends to the sign-in service and names the service's addresses.
 *
 * A request is sealed with a new XXTEA key k: paramStr is the request JSON under k, paramKey is k
 * under the service's RSA key, and sign is the HMAC-SHA256 of appId, paramKey and paramStr under
 * the app secret. The service seals its answer's data under the same k, which the client keeps.
 */
public class Helper {

    private static final String SERVICE_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQGPPkAtfmrIN2g8fVsN6dKLXRKvmprw7/g85167wYPzpKXBXl1W2u+ShY4dkR97DF5ocbaeLcH3VUEkS86Lo4yalWvh4iszhK7x8EwOTiEuM3U99SR2W66wV9TLorPM8k/zBlsO0iFvlJKhESZ3l3JYv4zjssp2E/7rj9yleUJwIDAQAB";

    /** The key of the log file that waits for the next upload. */
    private static final String LOG_FILE_KEY = "3f9a6c21d84e07b5a1c3e9f26d0b4871";

    private static final String SDK_VERSION = "SDK-DX-v3.7.0";

    /**
     * The request for an https address, as JSON holding "p" (the body to send) and "k" (the key
     * that opens the answer).
     */
    public static String buildHttpsRequest(Context context, String appId, String secret, String scope, String clientInfo, String params) throws Exception {
        return buildRequest(appId, secret, scope, clientInfo, params);
    }

    /**
     * The request for an http address, in the same form as buildHttpsRequest.
     */
    public static String buildHttpRequest(Context context, String appId, String secret, String scope, String clientInfo, String params) throws Exception {
        return buildRequest(appId, secret, scope, clientInfo, params);
    }

    private static String buildRequest(String appId, String secret, String scope, String clientInfo, String params) throws Exception {
        JSONObject request = new JSONObject();
        request.put("scope", scope);
        request.put("clientInfo", new JSONObject(clientInfo));
        request.put("params", new JSONObject(params));
        request.put("timeStamp", System.currentTimeMillis());
        JSONObject sealed = seal(request.toString());
        String paramKey = sealed.getString("paramKey");
        String paramStr = sealed.getString("paramStr");
        String sign = DateParser.toHex(hmac(secret, appId + paramKey + paramStr));
        String body = "appId=" + URLEncoder.encode(appId, "UTF-8")
                + "&paramKey=" + URLEncoder.encode(paramKey, "UTF-8")
                + "&paramStr=" + paramStr
                + "&sign=" + sign
                + "&version=" + SDK_VERSION;
        JSONObject result = new JSONObject();
        result.put("p", body);
        result.put("k", sealed.getString("k"));
        return result.toString();
    }

    /**
     * k, paramKey and paramStr for a text.
     */
    private static JSONObject seal(String text) throws Exception {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        String k = DateParser.toHex(key);
        JSONObject sealed = new JSONObject();
        sealed.put("k", k);
        sealed.put("paramKey", RsaUtil.encryptToBase64(k, (RSAPublicKey) RsaUtil.parsePublicKey(SERVICE_PUBLIC_KEY)));
        sealed.put("paramStr", XxteaUtil.encryptToString(text, "UTF-8", k));
        return sealed;
    }

    private static byte[] hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        return mac.doFinal(text.getBytes("UTF-8"));
    }

    /**
     * The service's https address for the app, ending in "/".
     */
    public static String getHttpsHost(String appId) {
        return serviceAddress("https", 2) + "/api/app/" + appId + "/";
    }

    /**
     * The service's http address, ending in "/".
     */
    public static String getHttpHost() {
        return serviceAddress("http", 1) + "/api/";
    }

    private static String serviceAddress(String scheme, int portIndex) {
        String[] parts = NetworkUtils.getServiceSetting().split(":");
        return scheme + "://" + parts[0] + (parts.length > portIndex ? ":" + parts[portIndex] : "");
    }

    /**
     * A log upload sealed for the collect service: {"paramKey", "paramStr"}.
     */
    public static String sealLogUpload(Context context, String text) throws Exception {
        JSONObject sealed = seal(text);
        sealed.remove("k");
        return sealed.toString();
    }

    /**
     * Seals the text of the log file.
     */
    public static String encryptLog(String text) throws Exception {
        return Base64Util.encode(XxteaUtil.encrypt(text.getBytes("UTF-8"), DateParser.fromHex(LOG_FILE_KEY)));
    }

    /**
     * Opens what encryptLog sealed, given as bytes.
     */
    public static byte[] decryptLog(byte[] data) {
        return XxteaUtil.decrypt(data, DateParser.fromHex(LOG_FILE_KEY));
    }

    /**
     * The service's public key: it seals requests and opens the check data of page packages.
     */
    public static String getPublicKey() {
        return SERVICE_PUBLIC_KEY;
    }
}

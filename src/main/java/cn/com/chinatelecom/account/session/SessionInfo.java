/*
 * Holds process-wide login session state in static fields: the app id and key, the login and
 * pre-fetch status codes, and the current AuthInfo and OperatorInfo. The getters read through to
 * the held objects and return null while none has been set, except isEnabled, which then returns
 * true. getLoginType is not a pure read, because it rewrites the stored loginType into a short
 * label.
 */
package cn.com.chinatelecom.account.session;

import java.util.ArrayList;

/**
 * 功能描述 session信息,取值的接口
 */
public final class SessionInfo {
    private static String appId;
    private static String appKey;
    public static int loginState = -1;
    /** 预取号结果：0 成功，1 失败，-1 未取 */
    public static int preGetMobileResult = -1;
    public static AuthInfo authInfo;
    public static OperatorInfo operatorInfo;

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * These pass-through getters all return null until setAuthInfo or setOperatorInfo has been
     * called with a non-null object.
     */
    public static String getToken() {
        return authInfo != null ? authInfo.token : null;
    }

    public static String getAccessCode() {
        return authInfo != null ? authInfo.accessCode : null;
    }

    public static String getShowOtherLogin() {
        return operatorInfo != null ? operatorInfo.showOtherLogin : null;
    }

    public static String getShowQa() {
        return operatorInfo != null ? operatorInfo.showQa : null;
    }

    public static ArrayList<String> getTags() {
        return authInfo != null ? authInfo.tags : null;
    }

    /**
     * Normalizes the stored code in place: "1" becomes "dm", "2" becomes "zm", "3" becomes "dv",
     * and any other non-null value not already one of those becomes "mm", e.g. "7" gives "mm".
     * Null stays null. Because the field is overwritten, repeated calls return the same label.
     */
    public static String getLoginType() {
        if (authInfo != null) {
            if (null != authInfo.loginType && authInfo.loginType.equals("2")) {
                authInfo.loginType = "zm";
            } else if (null != authInfo.loginType && authInfo.loginType.equals("1")) {
                authInfo.loginType = "dm";
            } else if (null != authInfo.loginType && authInfo.loginType.equals("3")) {
                authInfo.loginType = "dv";
            } else if (null != authInfo.loginType && !authInfo.loginType.equals("dm") && !authInfo.loginType.equals("zm") && !authInfo.loginType.equals("dv")) {
                authInfo.loginType = "mm";
            }
            return authInfo.loginType;
        } else {
            return null;
        }
    }

    public static boolean isEnabled() {
        // With no AuthInfo the session counts as enabled, matching the field's default of true.
        return authInfo != null ? authInfo.enabled : true;
    }

    public static String getPhone() {
        return authInfo != null ? authInfo.phone : null;
    }

    public static void setAppId(String appId) {
        SessionInfo.appId = appId;
    }

    public static void setAppKey(String appKey) {
        SessionInfo.appKey = appKey;
    }

    /**
     * This replaces the whole object, so every getter reflects the new values at once.
     */
    public static void setAuthInfo(AuthInfo authInfo) {
        SessionInfo.authInfo = authInfo;
    }

    public static void setOperatorInfo(OperatorInfo operatorInfo) {
        SessionInfo.operatorInfo = operatorInfo;
    }

    /**
     * A plain mutable holder whose public fields are written directly by callers.
     */
    public static class AuthInfo {
        public String token;
        public boolean enabled = true;
        public String loginType = null;
        public String phone = null;
        public String accessCode = null;
        public ArrayList<String> tags = null;
    }

    public static class OperatorInfo {
        public String showOtherLogin;
        public String showQa;
    }
}

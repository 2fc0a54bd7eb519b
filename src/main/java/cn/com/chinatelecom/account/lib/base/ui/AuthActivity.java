/*
 * Runs the login screen: a WebView shows the page from loginPageUrl, and that page drives login
 * through JsBridge. Each bridge method first checks that the shown page is local. It then either
 * asks the service through AccessCodeFetcher.requestService and ends the screen with a token
 * through handler, or writes the service's answer back into the page with answerPage. pageUrl is
 * shared between the UI thread, which sets it on each page start, and the bridge, which reads it.
 * Two receivers, one for connectivity changes and one for a finished mobile-number pre-fetch, are
 * registered in onCreate and removed in onDestroy.
 */
package cn.com.chinatelecom.account.lib.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.chinatelecom.account.core.accesscode.model.AuthCodeResult;
import cn.com.chinatelecom.account.core.accesscode.request.AccessCodeFetcher;
import cn.com.chinatelecom.account.lib.app.utils.ApmInfoStore;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;
import cn.com.chinatelecom.account.lib.base.manager.AuthManager;
import cn.com.chinatelecom.account.lib.base.manager.AuthResultHandler;
import cn.com.chinatelecom.account.lib.base.manager.CanGetmobileReceiver;
import cn.com.chinatelecom.account.lib.base.manager.NetWorkStateReceiver;
import cn.com.chinatelecom.account.localurl.LocalUrlChecker;
import cn.com.chinatelecom.account.session.SessionInfo;
import cn.com.chinatelecom.account.session.callback.AuthResultDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The login screen: a WebView on the login page that buildLoginPageUrl picks. The page logs in
 * through the JavaScript interface "ctAuth"; only local pages (LocalUrlChecker) may use it.
 */
public class AuthActivity extends Activity {
    /**
     * Both the local-broadcast filter and the intent that onCreate sends to itself use this
     * action.
     */
    static final String CAN_GET_MOBILE_ACTION = "com_cangetmobile_receiver_action";

    protected WebView webView;
    /**
     * Gives the login page address, keeps the token and ends the screen with a result or an error
     * code.
     */
    protected AuthResultHandler handler;
    /** The page shown now; the interface answers only while it is a local page. */
    protected volatile String pageUrl;
    private NetWorkStateReceiver netWorkStateReceiver;
    private CanGetmobileReceiver canGetmobileReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showWebView turns on JavaScript and adds the bridge as "ctAuth"; this client records
        // each page start for allowed() to check.
        webView = ServicePageActivity.showWebView(this, new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This runs on the UI thread while the bridge reads pageUrl on another thread,
                // hence the volatile field.
                pageUrl = url;
            }
        }, new JsBridge());
        // handler must be created first, because loginPageUrl in this class reads from it on the
        // next line.
        handler = new AuthResultHandler(this);
        // pageUrl is set before loading, so a bridge call that comes before onPageStarted is still
        // checked against the login page.
        pageUrl = loginPageUrl();
        webView.loadUrl(pageUrl);

        netWorkStateReceiver = new NetWorkStateReceiver(webView, this);
        // A system broadcast for connectivity changes, registered on this activity and
        // unregistered in onDestroy.
        registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        canGetmobileReceiver = new CanGetmobileReceiver(webView, this);
        // A local broadcast, delivered only within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(canGetmobileReceiver, new IntentFilter(CAN_GET_MOBILE_ACTION));
        // A pre-fetch that ended before the screen opened is handed to the page now.
        if (AuthManager.getCachedInfo() != null) {
            // The intent sent here carries only the action and no extras.
            canGetmobileReceiver.onReceive(this, new Intent(CAN_GET_MOBILE_ACTION));
        }
    }

    /**
     * MiniAuthActivity overrides this to show another page; onCreate calls it after handler is
     * set.
     */
    protected String loginPageUrl() {
        return handler.getLoginPageUrl();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; the screen ends through handler.finishWithError with code
        // 80000.
        handler.finishWithError(80000);
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers that onCreate registered, to match each registration.
        unregisterReceiver(netWorkStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(canGetmobileReceiver);
        super.onDestroy();
    }

    /**
     * The object of the loaded page that takes the screen's answers.
     */
    private String pageObject() {
        // A null pageUrl counts as empty, which selects preGetMobileUtil.
        String url = pageUrl == null ? "" : pageUrl;
        // sms_login.html is tested first, because its name also contains "login.html".
        if (url.contains("sms_login.html")) {
            return "sms_login";
        }
        // For example, ".../login.html" gives commLogin, while ".../auto_login.html" or any other
        // page gives preGetMobileUtil.
        return url.contains("login.html") && !url.contains("auto_login.html") ? "commLogin" : "preGetMobileUtil";
    }

    private void answerPage(final String function, final JSONObject answer) {
        // Bridge calls arrive off the UI thread, but the WebView must be driven from the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs, for example, commLogin.callBackLoginResult('{...}') in the page, with the
                // answer JSON passed as a single-quoted string.
                webView.loadUrl("javascript:" + pageObject() + "." + function + "('" + answer.toString() + "')");
            }
        });
    }

    /**
     * Exchanges what the page gave for an access token. Success ends the screen with the token;
     * a refusal stays on the page, which is told why.
     */
    private void login(JSONObject params) {
        // The answer is returned directly, so the request completes on the bridge's thread before
        // any step below runs.
        final JSONObject answer = AccessCodeFetcher.requestService(this, "login", SessionInfo.getAppId(), SessionInfo.getAppKey(), "login", params);
        JSONObject data = answer.optJSONObject("data");
        // Any answer other than result 0 with a data object counts as a refusal; a missing result
        // reads as -1, so an empty answer also goes back to the page.
        if (answer.optInt("result", -1) != 0 || data == null) {
            answerPage("callBackLoginResult", answer);
            return;
        }
        // The openId from data is stored with the app key before the result is reported.
        ApmInfoStore.saveApmInfo(this, data.optString("openId"), SessionInfo.getAppKey());
        AuthCodeResult authCodeResult = new AuthCodeResult();
        authCodeResult.result = 0;
        authCodeResult.scope = data.optString("scope");
        // Reports success with the scope from data, using the application context, which outlives
        // this activity once it finishes below.
        AuthManager.reportAuthResult(getApplicationContext(), SessionInfo.getAppId(), SessionInfo.getAppKey(), authCodeResult);
        final AuthResultModel model = new AuthResultModel();
        model.result = 0;
        model.msg = answer.optString("msg");
        model.accessToken = data.optString("accessToken");
        // The token is stored in handler before the screen finishes with the model.
        handler.setToken(model.accessToken);
        // Finishing the screen touches the activity, so this step is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.finishWithResult(model);
            }
        });
    }

    /**
     * What the login pages call. Each call is refused unless a local page is shown.
     */
    public class JsBridge {

        /**
         * Reads pageUrl at call time, so a call made while a non-local page is shown is refused.
         */
        private boolean allowed() {
            return LocalUrlChecker.isLocalPageUrl(AuthActivity.this, pageUrl);
        }

        /** The values the app opened the screen with, for the page to show. */
        @JavascriptInterface
        public String getSessionInfo() {
            if (!allowed()) {
                // A refused call still gets valid JSON, only with no keys.
                return "{}";
            }
            JSONObject info = new JSONObject();
            try {
                info.put("token", SessionInfo.getToken());
                // Tags become a JSON array when present; org.json's put removes a key whose value
                // is null, so a null value leaves that key out.
                info.put("tags", SessionInfo.getTags() == null ? null : new JSONArray(SessionInfo.getTags()));
                info.put("loginType", SessionInfo.getLoginType());
                info.put("enabled", SessionInfo.isEnabled());
                info.put("phone", SessionInfo.getPhone());
                info.put("accessCode", SessionInfo.getAccessCode());
                info.put("isShowQa", SessionInfo.getShowQa());
                info.put("isShowOtherLogin", SessionInfo.getShowOtherLogin());
            } catch (Exception e) {
                // A failure stops filling the object; the keys already set are still returned.
                e.printStackTrace();
            }
            return info.toString();
        }

        /** One-tap login with the pre-fetched access code. */
        @JavascriptInterface
        public void autoLogin(String accessCode) {
            if (allowed()) {
                // The access code is sent together with the result that AuthManager cached for
                // that code.
                login(AccessCodeFetcher.params("accessCode", accessCode, "cacheValue", AuthManager.getCachedResult(accessCode)));
            }
        }

        @JavascriptInterface
        public void passwordLogin(String account, String password) {
            if (allowed()) {
                // The account and password go through the same login exchange as the other login
                // methods.
                login(AccessCodeFetcher.params("account", account, "password", password));
            }
        }

        @JavascriptInterface
        public void sendSmsCode(String phone) {
            if (allowed()) {
                // The service's answer to the code request goes back to the page's callBackSmsCode
                // as it is, whether it succeeded or not.
                answerPage("callBackSmsCode", AccessCodeFetcher.requestService(AuthActivity.this, "smsCode",
                        SessionInfo.getAppId(), SessionInfo.getAppKey(), "smsCode", AccessCodeFetcher.params("phone", phone)));
            }
        }

        @JavascriptInterface
        public void smsLogin(String phone, String smsCode) {
            if (allowed()) {
                login(AccessCodeFetcher.params("phone", phone, "smsCode", smsCode));
            }
        }

        /** "Other ways to log in": offered only when the app asked for it (isShowOtherLogin "1"). */
        @JavascriptInterface
        public void otherLogin() {
            // Any value other than the string "1", including null, makes the call do nothing.
            if (allowed() && "1".equals(SessionInfo.getShowOtherLogin())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AuthResultModel model = new AuthResultModel();
                        model.result = 80200;
                        model.msg = ErrorMessages.getMessage(80200);
                        // The screen finishes before the 80200 result goes out through
                        // AuthResultDispatcher rather than through handler.
                        finish();
                        AuthResultDispatcher.dispatchResult(model, true);
                    }
                });
            }
        }
    }
}

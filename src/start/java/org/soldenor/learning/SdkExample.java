/*
 * Runs the account SDK's public calls on the Robolectric device, one per command-line step, and
 * prints what each returns or what its listener answers. run parses options, creates a host
 * activity, inits CtAuth with the secret, then hands each step either to Player's userStep or to
 * call. call resets the shared answered flag and dispatches by name. Afterwards it waits for a
 * listener (pre-code and deep-link calls only), settles the device, and may print cached state.
 * The token field is shared across steps: a login listener stores the token it gets, and later
 * verify and device calls send it.
 */
package org.soldenor.learning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeInfo;
import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeResult;
import cn.com.chinatelecom.account.core.accesscode.model.AuthCodeResult;
import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.app.helper.listener.PreCodeListener;
import cn.com.chinatelecom.account.lib.app.utils.ApmInfoStore;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;
import cn.com.chinatelecom.account.lib.base.entities.SwitchStatusResModel;
import cn.com.chinatelecom.account.lib.base.entities.UserDeviceInfoResModel;
import cn.com.chinatelecom.account.lib.base.manager.AuthManager;
import cn.com.chinatelecom.account.session.SessionInfo;
import cn.com.chinatelecom.account.crypto.DateParser;
import cn.com.chinatelecom.account.lib.base.utils.Helper;

/**
 * The SDK example: makes the account SDK's public calls against the sign-in stand-in on the
 * Robolectric device and prints what each returns. Options: --network MODE, --secret SECRET (the
 * app secret given to CtAuth.init), --protocol http|https and --route (how the stand-in answers),
 * --collect accept|refuse (how the collect stand-in answers uploads), --device ID:NAME (another
 * device logged in to the account). Steps, in order:
 *   getPreCode[:SCOPE]  requestDeepLinkCode:PARAMS  reportAuthResult:SCOPE  login (tianYiLogin's
 *   screen, one tap)  openAuthActivity[:K=V&...]  openMiniActivity[:K=V&...]  openMiniActivity2:K=V&...
 *   press:NAME[:ARG...]  back  network:MODE  token:VALUE (the token later calls use; empty for none)
 *   openMyPageActivity  closeWebViewActivity  openQrCodeLoginActivity:QRDATA  weChatCodeVerify
 *   weChatTokenVerify  qqTokenVerify  weiboVerify  unifyLessLoginSafe  getAllUserDeviceInfo
 *   deleteUserDeviceInfo:ID  deleteAllUserDeviceInfo  querySwitchStatus  setUserSwitchStatus:STATUS
 *   saveApmInfo:OPENID  log (the next upload: what the log file keeps and the collect stand-in took)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceNetwork.class)
public class SdkExample extends Player {

    /**
     * Launcher runs this class as a test with the given arguments, which run reads back through
     * Launcher.args().
     */
    public static void main(String[] args) {
        Launcher.run(SdkExample.class, args);
    }

    /**
     * Replaced by --secret, which is parsed before init uses it.
     */
    private String secret = "YOUR_APP_SECRET";
    private String token = "";
    /**
     * The same instance is used for init and for every later call.
     */
    private final CtAuth auth = CtAuth.getInstance();
    private android.app.Activity host;
    /** Set when a call's listener has answered. */
    private volatile boolean answered;

    /**
     * The line is printed before the flag is set. The flag is volatile, so a write from a
     * listener's thread is seen by the check that device.await polls.
     */
    private void answer(String text) {
        System.out.println(text);
        answered = true;
    }

    @Override
    protected void option(String name, String value) {
        // Only these two options are handled here; any other name reaching this method throws
        // IllegalArgumentException.
        switch (name) {
            case "--secret": secret = value; break;
            // Any value other than "refuse", including a misspelled one, leaves uploads accepted.
            case "--collect": server.refuseUploads = value.equals("refuse"); break;
            default: throw new IllegalArgumentException(name);
        }
    }

    /**
     * Nothing is printed when a screen ends, because each listener prints its own answer at once.
     */
    @Override
    protected void screenEnded() {
    }

    @Test
    public void run() throws Exception {
        String[] args = Launcher.args();
        // options returns the index of the first step, so every argument from there on is a step.
        int first = options(args);
        // the app's own screen, from which it opens the SDK's
        host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        auth.init(device.app, "YOUR_APP_ID", secret);
        // Lets the work started by init run before the first step.
        device.settle(5000);
        for (int i = first; i < args.length; i++) {
            // The limit of 2 keeps any further colons in the value, e.g.
            // "openQrCodeLoginActivity:a:b" gives "a:b"; a step without a colon gets an empty
            // value.
            String[] step = args[i].split(":", 2);
            String value = step.length > 1 ? step[1] : "";
            // Steps that userStep takes are neither echoed with "> " nor passed to call.
            if (!userStep(args[i])) {
                System.out.println("> " + args[i]);
                call(step[0], value);
            }
        }
        // Lets the last step's background work finish before the server stops.
        device.settle(5000);
        server.stop();
    }

    private void call(String name, String value) throws Exception {
        // Cleared first so that an answer left from an earlier step cannot end this step's wait.
        answered = false;
        switch (name) {
            case "getPreCode":
                auth.getPreCode(device.app, value, new PreCodeListener() {
                    @Override
                    public void onSuccess(int code, String accessCode, String msg, String data) {
                        answer("PreCodeListener.onSuccess(" + code + ", " + accessCode + ", " + msg + ", " + data + ")");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        answer("PreCodeListener.onFail(" + code + ", " + msg + ")");
                    }
                });
                break;
            case "requestDeepLinkCode":
                // Uses the app id and key that SessionInfo holds after init. On success it prints
                // both the returned code and the cached info's code, which shows whether the call
                // filled the cache.
                new AuthManager().requestDeepLinkCode(device.app, SessionInfo.getAppId(), SessionInfo.getAppKey(), value, "example", new AuthManager.AuthCallback() {
                    @Override
                    public void onSuccess(AccessCodeResult result, AccessCodeInfo info) {
                        answer("AuthCallback.onSuccess(" + result.accessCode + "), cached: " + AuthManager.getCachedInfo().accessCode);
                    }

                    @Override
                    public void onFail(int errorCode, String message, int networkType, String specialRemark) {
                        answer("AuthCallback.onFail(" + errorCode + ", " + message + ")");
                    }
                });
                break;
            case "reportAuthResult":
                // Only scope is filled in; the cache is printed after the settle below.
                AuthCodeResult result = new AuthCodeResult();
                result.scope = value;
                AuthManager.reportAuthResult(device.app, SessionInfo.getAppId(), SessionInfo.getAppKey(), result);
                break;
            case "login":
                // The overload without token or parameters; the screen it starts is shown, then
                // autoLogin is pressed once as the user's tap.
                auth.openAuthActivity(device.app, listener());
                openStartedScreen();
                userStep("press:autoLogin");
                break;
            case "openAuthActivity":
                // Sends the current token, an empty list and the K=V parameters parsed by map.
                auth.openAuthActivity(device.app, token, new ArrayList<>(), map(value), listener());
                openStartedScreen();
                break;
            case "openMiniActivity":
                auth.openMiniActivity(device.app, map(value), listener());
                openStartedScreen();
                break;
            case "openMiniActivity2":
                auth.openMiniActivity(device.app, token, new ArrayList<>(), map(value), listener());
                openStartedScreen();
                break;
            // "token" or "token:" sets an empty token, which later calls then send.
            case "token":
                token = value;
                break;
            case "openMyPageActivity":
                auth.openMyPageActivity(host, token, r -> answer("CtListener.onCallBack(" + r + ")"));
                openStartedScreen();
                break;
            case "closeWebViewActivity":
                auth.closeWebViewActivity();
                // Reads the screen showing now; isFinishing tells whether closeWebViewActivity
                // ended it.
                System.out.println("my page " + (screen.get().isFinishing() ? "closed" : "still open"));
                break;
            case "openQrCodeLoginActivity":
                auth.openQrCodeLoginActivity(host, token, value, r -> answer("CtListener.onCallBack(" + r + ")"));
                openStartedScreen();
                break;
            case "weChatCodeVerify":
                print(auth.weChatCodeVerify(device.app, token, "state"));
                break;
            case "weChatTokenVerify":
                print(auth.weChatTokenVerify(device.app, token, "openid", "uid"));
                break;
            case "qqTokenVerify":
                print(auth.qqTokenVerify(device.app, token));
                break;
            case "weiboVerify":
                print(auth.weiboVerify(device.app, token));
                break;
            case "unifyLessLoginSafe":
                // This result is printed with its own string form, not field by field through
                // print.
                System.out.println(auth.unifyLessLoginSafe(device.app, token));
                break;
            case "getAllUserDeviceInfo":
                print(auth.getAllUserDeviceInfo(device.app, token));
                break;
            case "deleteUserDeviceInfo":
                print(auth.deleteUserDeviceInfo(device.app, token, value));
                break;
            case "deleteAllUserDeviceInfo":
                print(auth.deleteAllUserDeviceInfo(device.app, token));
                break;
            case "querySwitchStatus":
                print(auth.querySwitchStatus(device.app, token));
                break;
            case "setUserSwitchStatus":
                print(auth.setUserSwitchStatus(device.app, token, value));
                break;
            case "saveApmInfo":
                ApmInfoStore.saveApmInfo(device.app, value, SessionInfo.getAppKey());
                // Reads the preferences file back to show every entry saveApmInfo wrote; mode 0 is
                // MODE_PRIVATE.
                System.out.println("stored: " + device.app.getSharedPreferences("cta_account_apm_sdk", 0).getAll());
                break;
            case "log":
                printLogFile();
                break;
            default:
                throw new IllegalArgumentException(name);
        }
        // Only these two steps wait, up to 15 seconds, for their listener. Screen steps answer
        // later, when their pages are pressed.
        if (name.equals("getPreCode") || name.equals("requestDeepLinkCode")) {
            device.await(() -> answered, 15000);
        }
        // Every step then lets background work run, such as reports and uploads the call started.
        device.settle(8000);
        if (name.equals("reportAuthResult")) {
            AccessCodeInfo info = AuthManager.getCachedInfo();
            System.out.println("cached access code: " + (info == null ? null : info.accessCode));
        }
    }

    /**
     * Kept across log steps, so each log step prints only the uploads and reports that came after
     * the previous one.
     */
    private int uploadsSeen;
    private int reportsSeen;

    /**
     * Once the next upload has run: the reports that the log file keeps for the upload after it,
     * and those that the collect stand-in took.
     */
    private void printLogFile() throws Exception {
        java.io.File file = new java.io.File(device.app.getFilesDir(), "eAccount/Log/apa_ol.das");
        // The result of await is not checked, so after 20 seconds without a new upload the file
        // and reports are printed anyway.
        device.await(() -> server.uploads > uploadsSeen, 20000);
        device.settle(5000);
        uploadsSeen = server.uploads;
        // A missing file reads as an empty text, which is parsed as "[]"; file.length() is then 0.
        String text = file.exists() ? new String(java.nio.file.Files.readAllBytes(file.toPath())) : "";
        // The file text goes through DateParser.decode and then Helper.decryptLog before it is
        // parsed as a JSON array; the count fills the %d.
        printReports("log file, " + file.length() + " bytes: %d report(s) kept for the next upload", new org.json.JSONArray(text.isEmpty() ? "[]" : new String(Helper.decryptLog(DateParser.decode(text)))));
        // Only the reports received since the last log step, e.g. with reportsSeen 3 and 5 reports
        // received, the last two.
        printReports("collect stand-in: %d report(s) received", new org.json.JSONArray(server.reports.subList(reportsSeen, server.reports.size())));
        reportsSeen = server.reports.size();
    }

    /**
     * The heading must hold one %d for the count. Missing keys print as "" through optString, or 0
     * through optInt.
     */
    private static void printReports(String heading, org.json.JSONArray reports) throws Exception {
        System.out.println(String.format(heading, reports.length()));
        for (int i = 0; i < reports.length(); i++) {
            org.json.JSONObject report = reports.getJSONObject(i);
            System.out.println("  request " + report.optString("ri") + " " + report.optString("api") + " result " + report.optInt("rt") + " network " + report.optString("nt"));
        }
    }

    /**
     * A new listener is made for each screen call; each of its answers also ends a pending wait.
     */
    private AuthResultListener listener() {
        return new AuthResultListener() {
            @Override
            public void onSuccess(AuthResultModel model) {
                // Stored so that later steps send this login's token.
                token = model.accessToken;
                answer("AuthResultListener.onSuccess(" + model + ")");
            }

            @Override
            public void onFail(AuthResultModel model) {
                answer("AuthResultListener.onFail(" + model + ")");
            }

            @Override
            public void onCustomDeal(int code, String msg) {
                answer("AuthResultListener.onCustomDeal(" + code + ", " + msg + ")");
            }
        };
    }

    /**
     * Splits at the first '=', so "a=1&b=x=y&c" gives {a=1, b=x=y}; pairs without '=' are skipped,
     * an empty text gives an empty map, and the last duplicate key wins.
     */
    private static HashMap<String, String> map(String text) {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.contains("=")) {
                map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return map;
    }

    private static void print(Object model) throws Exception {
        StringBuilder text = new StringBuilder(model.getClass().getSimpleName());
        // getFields lists public fields only, inherited ones included.
        for (java.lang.reflect.Field field : model.getClass().getFields()) {
            Object value = field.get(model);
            // A List field is expanded into each item's public fields, with the items separated by
            // "; ".
            if (value instanceof java.util.List) {
                StringBuilder items = new StringBuilder();
                for (Object item : (java.util.List<?>) value) {
                    for (java.lang.reflect.Field f : item.getClass().getFields()) {
                        items.append(f.getName()).append('=').append(f.get(item)).append(' ');
                    }
                    items.append("; ");
                }
                value = "[" + items + "]";
            }
            text.append(' ').append(field.getName()).append('=').append(value);
        }
        System.out.println(text);
    }
}

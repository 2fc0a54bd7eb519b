/*
 * Exercises the login screen that tianYiLogin opens: which asset page loads, what the page is told
 * through javascript: URLs, how its JsBridge methods log in, and what Dart gets back. login
 * launches the app and stores Dart's reply in reply and the started AuthActivity in screen. It
 * then returns the bridge registered as ctAuth. device.webLog collects each URL loaded into the
 * web view, so index 0 is the first page and told() gives the latest script.
 */
package org.soldenor.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;
import cn.com.chinatelecom.account.lib.base.ui.AuthActivity;
import cn.com.chinatelecom.account.resource.ResourceManager;
import cn.com.chinatelecom.account.resource.SpUtils;
import cn.com.chinatelecom.account.session.callback.AuthResultDispatcher;
import io.flutter.embedding.engine.dart.DartExecutor;

public class LoginScreenTest extends AppTest {
    /**
     * Dart's reply to tianYiLogin; its text stays null while the screen is still open and is
     * filled when the screen ends with a result.
     */
    private DartExecutor.Reply reply;
    private Activity screen;

    /** Dart's tianYiLogin on a launched app; the login screen it opens, if any. */
    private AuthActivity.JsBridge login() {
        MainActivity activity = device.launch().get();
        device.settle(5000);
        reply = activity.getFlutterEngine().getDartExecutor().call("app/utility", "tianYiLogin", null);
        device.settle(5000);
        screen = device.show(device.nextStarted()).get();
        return (AuthActivity.JsBridge) shadowOf(Device.webViewOf(screen)).getJavascriptInterface("ctAuth");
    }

    /**
     * The last entry of webLog; it throws if nothing has been loaded yet.
     */
    private String told() {
        return device.webLog.get(device.webLog.size() - 1);
    }

    /**
     * Runs a press and waits up to 5 seconds for Dart's reply without asserting, so the caller
     * checks reply.text.
     */
    private void finish(Runnable press) {
        press.run();
        device.await(() -> reply.text != null, 5000);
    }

    @Test
    public void oneTapLoginOnAMobileNetworkGivesTheStandInsToken() throws Exception {
        AuthActivity.JsBridge page = login();
        assertEquals("file:///android_asset/ctares/auto_login.html", device.webLog.get(0));
        // The number reaches the page as a script call whose JSON argument sits between (' and '),
        // and the substring cuts out that JSON. It gives the masked encryptMobile and the
        // accessCode that autoLogin takes. The token in Dart's reply must then be accepted by
        // unifyLessLoginSafe.
        assertTrue(device.await(() -> told().contains("callBackGetMobileNum"), 10000));
        JSONObject handed = new JSONObject(told().substring(told().indexOf("('") + 2, told().lastIndexOf("')")));
        assertEquals("189****5678", handed.getString("encryptMobile"));
        finish(() -> page.autoLogin(handed.optString("accessCode")));
        assertTrue(screen.isFinishing());
        String token = reply.text.substring("success ".length());
        assertEquals(0, CtAuth.getInstance().unifyLessLoginSafe(device.app, token).getInt("result"));
    }

    @Test
    public void withoutMobileDataTheAppsLoginTypePageHearsOfAMobileNetwork() {
        // With wifi but no mobile data the screen opens on login.html; a later change to mobile
        // reaches the page as callBackNetWorkStatus with canAutoLogin true.
        device.setNetwork("wifi-nodata");
        login();
        assertEquals("file:///android_asset/ctares/login.html", device.webLog.get(0));
        device.changeNetwork("mobile");
        assertEquals("javascript:commLogin.callBackNetWorkStatus('{\"NetworkType\":\"MOBILE\",\"canAutoLogin\":true}')", told());
    }

    @Test
    public void aWrongPasswordStaysOnThePageAndTheRightOneLogsIn() {
        device.setNetwork("wifi-nodata");
        AuthActivity.JsBridge page = login();
        // A wrong password gets 10004 through callBackLoginResult while the screen stays open and
        // Dart's reply stays null; only the right password ends the screen with success.
        page.passwordLogin("18912345678", "wrong");
        device.settle(2000);
        assertTrue(told().startsWith("javascript:commLogin.callBackLoginResult('{\"result\":10004"));
        assertFalse(screen.isFinishing());
        assertNull(reply.text);
        finish(() -> page.passwordLogin("18912345678", "pass1234"));
        assertTrue(reply.text.startsWith("success "));
    }

    @Test
    public void smsLoginTakesTheCodeTheStandInSent() {
        device.setNetwork("wifi-nodata");
        AuthActivity.JsBridge page = login();
        page.sendSmsCode("18912345678");
        // The ternary picks whichever of 000000 and 111111 differs from the code the server sent,
        // so the first smsLogin is surely wrong and gets 10005. A second send replaces the code,
        // which is read afterwards and used.
        page.smsLogin("18912345678", "000000".equals(server.smsCodes.get("18912345678")) ? "111111" : "000000");
        device.settle(2000);
        assertTrue(told().contains("10005"));
        page.sendSmsCode("18912345678");
        String code = server.smsCodes.get("18912345678");
        finish(() -> page.smsLogin("18912345678", code));
        assertTrue(reply.text.startsWith("success "));
    }

    @Test
    public void theSecondFormHandsItsValuesToThePage() throws Exception {
        // openAuthActivity is called with a token, tags and loginMode 2. The page's getSessionInfo
        // must return the token, the tags, login type zm, enabled from modifyAccount, phone from
        // tokenAccount and accessCode from tokenOpenid, in that key order.
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", "YOUR_APP_SECRET");
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("loginMode", "2");
        params.put("modifyAccount", "false");
        params.put("tokenAccount", "18912345678");
        params.put("tokenOpenid", "open-9");
        CtAuth.getInstance().openAuthActivity(device.app, "tok-1", new ArrayList<>(List.of("a")), params, null);
        screen = device.show(device.nextStarted()).get();
        assertEquals("file:///android_asset/ctares/login.html", device.webLog.get(0));
        JSONObject info = new JSONObject(((AuthActivity.JsBridge) shadowOf(Device.webViewOf(screen)).getJavascriptInterface("ctAuth")).getSessionInfo());
        assertEquals("{\"token\":\"tok-1\",\"tags\":[\"a\"],\"loginType\":\"zm\",\"enabled\":false,\"phone\":\"18912345678\",\"accessCode\":\"open-9\"}", info.toString());
    }

    @Test
    public void backingOutIsAnErrorForDart() {
        login();
        // Backing out ends the pending tianYiLogin with error 80000 and its message.
        screen.onBackPressed();
        device.settle(2000);
        assertEquals("error 80000 用户取消登录", reply.text);
    }

    @Test
    public void onlyPagesInTheLocalFoldersReachTheBridge() {
        // Two pages get {} from getSessionInfo: one on external storage with the same eAccount/h5
        // path, and an asset page outside ctares whose query names a ctares page. A page under the
        // app's own files eAccount/h5 gets real session info.
        AuthActivity.JsBridge page = login();
        WebView web = Device.webViewOf(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "file:///sdcard/Download/eAccount/h5/auto_login.html", null);
        assertEquals("{}", page.getSessionInfo());
        client.onPageStarted(web, "file:///android_asset/help.html?back=file:///android_asset/ctares/login.html", null);
        assertEquals("{}", page.getSessionInfo());
        client.onPageStarted(web, "file://" + device.app.getFilesDir() + "/eAccount/h5/v2/auto_login.html", null);
        assertNotEquals("{}", page.getSessionInfo());
    }

    @Test
    public void aFailedBundleCheckRefusesTheScreen() {
        MainActivity activity = device.launch().get();
        device.settle(5000);
        // The bundle check result is stored after the launch; tianYiLogin must then answer
        // -7999001 and start no activity.
        SpUtils.putString(device.app, "k_s_t", "v3.7.0:1");
        assertEquals("error -7999001 登录页资源校验失败",
                activity.getFlutterEngine().getDartExecutor().call("app/utility", "tianYiLogin", null).text);
        assertNull(device.nextStarted());
    }

    @Test
    public void theLoginPageFollowsPatternNetworkAndAuthType() {
        // On mobile, zm gives auto_login, and zm|dm or dm with last argument 1 give login or
        // sms_login. With zm, second argument dm and phone 189, the result is sms_login, but with
        // an empty phone it is auto_login. On wifi-nodata, dm|zm gives sms_login and an empty
        // pattern gives auto_login.
        String base = "file:///android_asset/ctares/";
        assertEquals(base + "auto_login.html", ResourceManager.buildLoginPageUrl(device.app, "zm", null, null, null, 0));
        assertEquals(base + "login.html", ResourceManager.buildLoginPageUrl(device.app, "zm|dm", null, null, null, 1));
        assertEquals(base + "sms_login.html", ResourceManager.buildLoginPageUrl(device.app, "dm", null, null, null, 1));
        assertEquals(base + "sms_login.html", ResourceManager.buildLoginPageUrl(device.app, "zm", "dm", null, "189", 0));
        assertEquals(base + "login.html", ResourceManager.buildLoginPageUrl(device.app, "dm", "dv", null, "189", 0));
        assertEquals(base + "auto_login.html", ResourceManager.buildLoginPageUrl(device.app, "zm", "dm", null, "", 0));
        device.setNetwork("wifi");
        assertEquals(base + "auto_login.html", ResourceManager.buildLoginPageUrl(device.app, "dm|zm", null, null, null, 0));
        device.setNetwork("wifi-nodata");
        assertEquals(base + "sms_login.html", ResourceManager.buildLoginPageUrl(device.app, "dm|zm", null, null, null, 0));
        assertEquals(base + "auto_login.html", ResourceManager.buildLoginPageUrl(device.app, "", null, null, null, 0));
    }

    @Test
    public void theDispatcherTakesEachBranch() {
        // With the flag false, codes 0 and 8 go to onSuccess and 80000 to onFail; with it true,
        // each goes to onCustomDeal with a null message. A null model gives fail 0, or custom
        // -8994015 with its own message when flagged.
        List<String> heard = new ArrayList<>();
        AuthResultDispatcher.setListener(new AuthResultListener() {
            @Override
            public void onSuccess(AuthResultModel model) {
                heard.add("success " + model.result);
            }

            @Override
            public void onFail(AuthResultModel model) {
                heard.add("fail " + model.result);
            }

            @Override
            public void onCustomDeal(int code, String msg) {
                heard.add("custom " + code + " " + msg);
            }
        });
        for (int code : new int[]{0, 8, 80000}) {
            AuthResultModel model = new AuthResultModel();
            model.result = code;
            AuthResultDispatcher.dispatchResult(model, false);
            AuthResultDispatcher.dispatchResult(model, true);
        }
        AuthResultDispatcher.dispatchResult(null, false);
        AuthResultDispatcher.dispatchResult(null, true);
        assertEquals(List.of("success 0", "custom 0 null", "success 8", "custom 8 null", "fail 80000", "custom 80000 null",
                "fail 0", "custom -8994015 自定义处理"), heard);
    }
}

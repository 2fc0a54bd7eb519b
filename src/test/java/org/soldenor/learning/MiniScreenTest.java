/*
 * Tests the SDK's mini login screen. open inits CtAuth, opens openMiniActivity, shows the screen
 * it started, and returns the JavaScript bridge registered as "ctAuth"; the tests then call it as
 * the page's script would. The listener records each outcome as a string in heard, and the tests
 * compare these. device.webLog holds what the web view logged, with the loaded URL first; a later
 * entry carries the page's session JSON. A last test checks which page
 * ResourceManager.buildMiniLoginPageUrl picks.
 */
package org.soldenor.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;
import cn.com.chinatelecom.account.lib.base.ui.AuthActivity;
import cn.com.chinatelecom.account.resource.ResourceManager;

public class MiniScreenTest extends AppTest {
    /**
     * Outcomes in the order they arrive: "success TOKEN", "fail RESULT" or "custom CODE".
     */
    private final List<String> heard = new ArrayList<>();
    private Activity screen;

    private final AuthResultListener listener = new AuthResultListener() {
        @Override
        public void onSuccess(AuthResultModel model) {
            heard.add("success " + model.accessToken);
        }

        @Override
        public void onFail(AuthResultModel model) {
            heard.add("fail " + model.result);
        }

        @Override
        public void onCustomDeal(int code, String msg) {
            heard.add("custom " + code);
        }
    };

    /**
     * The params may be null; open inits again on each call and replaces screen with the newly
     * started one.
     */
    private AuthActivity.JsBridge open(Map<String, String> params) {
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", "YOUR_APP_SECRET");
        device.settle(5000);
        CtAuth.getInstance().openMiniActivity(device.app, params, listener);
        screen = device.show(device.nextStarted()).get();
        return (AuthActivity.JsBridge) shadowOf(Device.webViewOf(screen)).getJavascriptInterface("ctAuth");
    }

    @Test
    public void miniOneTapLoginGivesTheStandInsToken() {
        AuthActivity.JsBridge page = open(null);
        assertEquals("file:///android_asset/ctares/mini_auto_login.html", device.webLog.get(0));
        // Waits up to 10 seconds for a second log entry after the page URL, which carries the
        // masked number and the access code.
        assertTrue(device.await(() -> device.webLog.size() > 1, 10000));
        assertTrue(device.webLog.get(1).contains("\"encryptMobile\":\"189****5678\""));
        // The regex pulls the accessCode value out of the logged JSON; if it does not match,
        // replaceAll returns the whole entry unchanged.
        page.autoLogin(device.webLog.get(1).replaceAll(".*\"accessCode\":\"(\\w+)\".*", "$1"));
        assertTrue(device.await(() -> !heard.isEmpty(), 5000));
        // The success token must be exactly 32 word characters.
        assertTrue(heard.get(0).matches("success \\w{32}"));
    }

    @Test
    public void otherWaysToLogInEndInTheCustomPathOnlyWhenOffered() {
        Map<String, String> params = new HashMap<>();
        params.put("isShowOtherLogin", "1");
        AuthActivity.JsBridge page = open(params);
        assertTrue(page.getSessionInfo().contains("\"isShowOtherLogin\":\"1\""));
        page.otherLogin();
        device.settle(1000);
        // With isShowOtherLogin set to "1", otherLogin ends in onCustomDeal with 80200 and
        // finishes the screen.
        assertEquals(List.of("custom 80200"), heard);
        assertTrue(screen.isFinishing());

        heard.clear();
        // Reopened with an empty map, so the session info has no isShowOtherLogin key.
        page = open(new HashMap<>());
        assertFalse(page.getSessionInfo().contains("isShowOtherLogin"));
        page.otherLogin();
        device.settle(1000);
        // Without the option, otherLogin gives no answer and the screen stays open.
        assertTrue(heard.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginModeOneWithAnAccountOpensTheMiniSmsPage() {
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", "YOUR_APP_SECRET");
        Map<String, String> params = new HashMap<>();
        params.put("loginMode", "1");
        params.put("tokenAccount", "18912345678");
        // Calls the overload that takes a token and an account list, without settling after init.
        CtAuth.getInstance().openMiniActivity(device.app, "token", new ArrayList<>(), params, listener);
        device.show(device.nextStarted());
        assertEquals("file:///android_asset/ctares/mini_sms_login.html", device.webLog.get(0));
        String base = "file:///android_asset/ctares/";
        // With these arguments, a last argument of 1 gives mini_login.html and -1 gives
        // mini_auto_login.html.
        assertEquals(base + "mini_login.html", ResourceManager.buildMiniLoginPageUrl("zm|dm", null, null, null, 1));
        assertEquals(base + "mini_auto_login.html", ResourceManager.buildMiniLoginPageUrl("zm|dm", null, null, null, -1));
        assertEquals(base + "mini_login.html", ResourceManager.buildMiniLoginPageUrl("dm", "zm", null, "189", 1));
    }
}

/*
 * Drives the SDK's pre-code, deep-link code, report upload and cookie paths against the loopback
 * sign-in server that AppTest starts. It then checks both what the listeners answered and what the
 * server recorded. Callbacks from the SDK land in the shared answers list, and the helpers wait on
 * the device until the first entry appears. Server flags such as protocol, route and refuseUploads
 * are set before the first SDK call, so the very first request already meets them.
 */
package org.soldenor.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeInfo;
import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeResult;
import cn.com.chinatelecom.account.core.accesscode.model.AuthCodeResult;
import cn.com.chinatelecom.account.crypto.DateParser;
import cn.com.chinatelecom.account.http.HttpHelper;
import cn.com.chinatelecom.account.lib.app.helper.listener.PreCodeListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.manager.AuthManager;
import cn.com.chinatelecom.account.lib.base.utils.Helper;
import cn.com.chinatelecom.account.resource.SpUtils;
import cn.com.chinatelecom.account.session.SessionInfo;

public class AccessCodeTest extends AppTest {

    /**
     * Every listener and deep-link callback is added here in arrival order, and the helpers read
     * only index 0, so a test that needs a second answer clears the list first.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * A success is the code, access code and data joined by spaces, which callers split on a
     * space; a failure is the code alone, so it compares equal to a bare number string.
     */
    private final PreCodeListener listener = new PreCodeListener() {
        @Override
        public void onSuccess(int code, String accessCode, String msg, String data) {
            answers.add(code + " " + accessCode + " " + data);
        }

        @Override
        public void onFail(int code, String msg) {
            answers.add(String.valueOf(code));
        }
    };

    /**
     * The 5-second settle after init gives the SDK its setup time before getPreCode; the assert
     * fails the test if no answer comes within 15 seconds.
     */
    private String preCode(String secret) {
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", secret);
        device.settle(5000);
        CtAuth.getInstance().getPreCode(device.app, "", listener);
        assertTrue(device.await(() -> !answers.isEmpty(), 15000));
        return answers.get(0);
    }

    /**
     * Requests the server recorded whose api is preLogin, in arrival order; pre-code requests and
     * deep-link requests both land here.
     */
    private List<JSONObject> preLogins() {
        return server.requests.stream().filter(r -> "preLogin".equals(r.optString("api"))).collect(Collectors.toList());
    }

    @Test
    public void preCodeOnAMobileNetworkIsTheStandInsAccessCode() {
        String[] answer = preCode("YOUR_APP_SECRET").split(" ");
        assertEquals("0", answer[0]);
        assertEquals(32, answer[1].length());
        assertEquals("189****5678", answer[2]);
    }

    @Test
    public void preCodeFailsWithTheStandInsCodeOrOffline() {
        assertEquals("40001", preCode("WRONG"));
        answers.clear();
        // The offline answer is read with no await, so the test expects the failure to be
        // delivered during the getPreCode call itself.
        device.setNetwork("offline");
        CtAuth.getInstance().getPreCode(device.app, "", listener);
        assertEquals("-8100", answers.get(0));
    }

    @Test
    public void preCodeOnWifiSwitchesToTheCellularNetwork() {
        device.setNetwork("wifi");
        assertTrue(preCode("YOUR_APP_SECRET").startsWith("0 "));
    }

    @Test
    public void preCodeFailsWhenNoCellularNetworkComes() {
        device.setNetwork("wifi-nodata");
        assertEquals("-8101", preCode("YOUR_APP_SECRET"));
    }

    @Test
    public void aProtocolMismatchIsRetriedOnceAtTheOtherAddress() {
        // With the server on plain http the first preLogin mismatches, and the SDK must retry
        // exactly once at the other address, giving two preLogin requests.
        server.protocol = "http";
        assertTrue(preCode("YOUR_APP_SECRET").startsWith("0 "));
        assertEquals(2, preLogins().size());
    }

    @Test
    public void result30002IsRetriedAtTheListedAddresses() {
        server.route = true;
        assertTrue(preCode("YOUR_APP_SECRET").startsWith("0 "));
    }

    /**
     * Waits until the log file is written after the given time and holds data, then decodes the
     * text with DateParser.decode and Helper.decryptLog into the JSON array of queued reports.
     * Passing 0 accepts any write, and a saved lastModified waits for the next one.
     */
    private JSONArray waitingReports(long after) throws Exception {
        File file = new File(device.app.getFilesDir(), "eAccount/Log/apa_ol.das");
        assertTrue(device.await(() -> file.lastModified() > after && file.length() > 0, 20000));
        return new JSONArray(new String(Helper.decryptLog(DateParser.decode(new String(Files.readAllBytes(file.toPath()))))));
    }

    @Test
    public void reportsThatCantBeUploadedWaitForTheNextUpload() throws Exception {
        // While uploads are refused, the first pre-code leaves one report with api preCode and
        // network type MOBILE. The second call must append to the file rather than replace it,
        // giving two reports.
        server.refuseUploads = true;
        preCode("YOUR_APP_SECRET");
        JSONArray first = waitingReports(0);
        assertEquals(1, first.length());
        assertEquals("preCode", first.getJSONObject(0).getString("api"));
        assertEquals("MOBILE", first.getJSONObject(0).getString("nt"));
        long saved = new File(device.app.getFilesDir(), "eAccount/Log/apa_ol.das").lastModified();
        CtAuth.getInstance().getPreCode(device.app, "", listener);
        assertEquals(2, waitingReports(saved).length());
    }

    @Test
    public void anAcceptedUploadLeavesTheLogFileEmpty() throws Exception {
        preCode("YOUR_APP_SECRET");
        // After the server accepts an upload, the settle gives the SDK time to empty the log; the
        // file must still exist but hold zero bytes.
        assertTrue(device.await(() -> server.uploads > 0, 20000));
        device.settle(5000);
        assertEquals("preCode", server.reports.get(0).getString("api"));
        File file = new File(device.app.getFilesDir(), "eAccount/Log/apa_ol.das");
        assertTrue(file.exists());
        assertEquals(0, file.length());
    }

    /**
     * Has the same shape as preCode, but goes through AuthManager.requestDeepLinkCode with the app
     * id and key that init left in SessionInfo. A success adds only the access code.
     */
    private String deepLink(String secret) {
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", secret);
        new AuthManager().requestDeepLinkCode(device.app, SessionInfo.getAppId(), SessionInfo.getAppKey(), "course=7", "request-1", new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(AccessCodeResult result, AccessCodeInfo info) {
                answers.add(result.accessCode);
            }

            @Override
            public void onFail(int errorCode, String message, int networkType, String specialRemark) {
                answers.add(String.valueOf(errorCode));
            }
        });
        assertTrue(device.await(() -> !answers.isEmpty(), 15000));
        return answers.get(0);
    }

    @Test
    public void aPostSendsTheStoredCookieAsTheServiceSetIt() throws Exception {
        // The cookie is stored with its expires and domain attributes, and the assertion needs the
        // Cookie header to equal that whole string.
        String cookie = "GRAYNUMBER=189; expires=Wed, 09-Jun-2100 10:18:14 GMT; domain=127.0.0.1";
        SpUtils.putString(device.app, "cookies", cookie);
        List<String> sent = new ArrayList<>();
        // Port 0 makes the system pick a free port, which is read back through getAddress. The
        // handler records the first Cookie header and replies 200 with no body (-1). The finally
        // block stops the server even if the post throws.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            sent.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        try {
            HttpHelper.post(device.app, "http://127.0.0.1:" + http.getAddress().getPort() + "/", null, "{}", null);
        } finally {
            http.stop(0);
        }
        assertEquals(List.of(cookie), sent);
    }

    @Test
    public void deepLinkCodeSendsItsParamsAndIsCached() throws Exception {
        // The deep-link params string must travel as the phoneNumber field of the preLogin params,
        // and the returned code must be the one AuthManager caches.
        String accessCode = deepLink("YOUR_APP_SECRET");
        assertEquals(accessCode, AuthManager.getCachedInfo().accessCode);
        assertEquals("course=7", preLogins().get(0).getJSONObject("params").getString("phoneNumber"));
    }

    @Test
    public void deepLinkCodeFailsWithTheStandInsCode() {
        assertEquals("40001", deepLink("WRONG"));
        assertNull(AuthManager.getCachedInfo());
    }

    @Test
    public void aReportedLoginFetchesTheScopesAccessCodeInTheBackground() throws Exception {
        // A report with result 1 must send no preLogin. A fresh AuthCodeResult with the same scope
        // and result left unset must start a background fetch whose preLogin carries that scope.
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", "YOUR_APP_SECRET");
        AuthCodeResult failed = new AuthCodeResult();
        failed.result = 1;
        failed.scope = "qhx";
        AuthManager.reportAuthResult(device.app, SessionInfo.getAppId(), SessionInfo.getAppKey(), failed);
        device.settle(5000);
        assertEquals(0, preLogins().size());
        AuthCodeResult result = new AuthCodeResult();
        result.scope = "qhx";
        AuthManager.reportAuthResult(device.app, SessionInfo.getAppId(), SessionInfo.getAppKey(), result);
        assertTrue(device.await(() -> AuthManager.getCachedInfo() != null, 10000));
        assertEquals("qhx", preLogins().get(0).getString("scope"));
    }

    @Test
    public void theFirstLoginStartsThePreFetchAndItsBroadcast() {
        // The receiver is registered before the launch, so the broadcast that tianYiLogin's first
        // pre-fetch sends is caught.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(device.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com_cangetmobile_receiver_action"));
        MainActivity activity = device.launch().get();
        activity.getFlutterEngine().getDartExecutor().call("app/utility", "tianYiLogin", null);
        assertTrue(device.await(() -> !broadcasts.isEmpty(), 10000));
        assertNotNull(AuthManager.getCachedInfo().accessCode);
        assertEquals(0, SessionInfo.preGetMobileResult);
    }
}

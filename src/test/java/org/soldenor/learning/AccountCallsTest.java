/*
 * Checks the CtAuth calls that take the access token from a completed login: credential checks,
 * the unify login JSON, device listing and deletion, the password-free switch, and APM info
 * storage. Each test that uses a token first logs in through AppTest.tokenFromLogin, so its calls
 * run against the loopback server's session for that login. Unknown tokens are answered 10006 and
 * empty or null inputs -7998.
 */
package org.soldenor.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import cn.com.chinatelecom.account.lib.app.utils.ApmInfoStore;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.UserDeviceInfoResModel;

public class AccountCallsTest extends AppTest {
    private final CtAuth auth = CtAuth.getInstance();

    @Test
    public void credentialChecksAnswerForIssuedUnknownAndEmptyTokens() {
        String token = tokenFromLogin();
        assertEquals(0, auth.weChatCodeVerify(device.app, token, "state").result);
        assertEquals(0, auth.weChatTokenVerify(device.app, token, "openid", "uid").result);
        assertEquals(0, auth.qqTokenVerify(device.app, token).result);
        assertEquals("凭证有效：189****5678", auth.weiboVerify(device.app, token).msg);
        assertEquals(10006, auth.qqTokenVerify(device.app, "unknown").result);
        // The request count is taken before the empty-input calls, and the equal count afterwards
        // shows that each -7998 is decided without a request to the server.
        int requests = server.requests.size();
        assertEquals(-7998, auth.weiboVerify(device.app, "").result);
        assertEquals(-7998, auth.weChatTokenVerify(device.app, token, "", "uid").result);
        assertEquals(-7998, auth.weChatCodeVerify(device.app, "", "state").result);
        assertEquals(-7998, auth.qqTokenVerify(device.app, null).result);
        assertEquals(requests, server.requests.size());
    }

    @Test
    public void unifyLoginIsTheServicesJsonForTheToken() throws Exception {
        String token = tokenFromLogin();
        assertEquals("18912345678", auth.unifyLessLoginSafe(device.app, token).getJSONObject("data").getString("account"));
        assertEquals(10006, auth.unifyLessLoginSafe(device.app, "unknown").getInt("result"));
    }

    /**
     * Asserts result 0 before mapping, so every list the test compares comes from a successful
     * answer.
     */
    private List<String> ids(UserDeviceInfoResModel model) {
        assertEquals(0, model.result);
        return model.devices.stream().map(d -> d.deviceId).collect(Collectors.toList());
    }

    @Test
    public void devicesAreListedAndDeleted() throws Exception {
        // The extra device is added for the server's number before login, so the listing holds two
        // devices with tablet-1 first. Deleting tablet-1 leaves only the other device, and
        // deleting all leaves an empty list, which a fresh listing confirms.
        server.addDevice(server.number, "tablet-1", "Pad");
        String token = tokenFromLogin();
        List<String> all = ids(auth.getAllUserDeviceInfo(device.app, token));
        assertEquals(2, all.size());
        assertEquals("tablet-1", all.get(0));
        assertEquals(List.of(all.get(1)), ids(auth.deleteUserDeviceInfo(device.app, token, "tablet-1")));
        assertEquals(List.of(), ids(auth.deleteAllUserDeviceInfo(device.app, token)));
        assertEquals(List.of(), ids(auth.getAllUserDeviceInfo(device.app, token)));
        assertEquals(10006, auth.getAllUserDeviceInfo(device.app, "unknown").result);
        assertEquals(-7998, auth.deleteAllUserDeviceInfo(device.app, "").result);
    }

    @Test
    public void thePasswordFreeSwitchReadsBackWhatWasSet() {
        String token = tokenFromLogin();
        // The switch starts at 0, and each set is read back by a separate query, so the value must
        // persist between calls.
        assertEquals("0", auth.querySwitchStatus(device.app, token).status);
        assertEquals("1", auth.setUserSwitchStatus(device.app, token, "1").status);
        assertEquals("1", auth.querySwitchStatus(device.app, token).status);
        auth.setUserSwitchStatus(device.app, token, "0");
        assertEquals("0", auth.querySwitchStatus(device.app, token).status);
        assertEquals(10006, auth.querySwitchStatus(device.app, "unknown").result);
    }

    @Test
    public void apmInfoIsStoredSealedAndOnlyWithOpenIdAndKey() {
        // An empty openid or a null key must store nothing. With both present, the stored value is
        // over 100 characters and doesn't contain the openid as plain text.
        SharedPreferences prefs = device.app.getSharedPreferences("cta_account_apm_sdk", 0);
        ApmInfoStore.saveApmInfo(device.app, "", "key");
        ApmInfoStore.saveApmInfo(device.app, "openid-1", null);
        assertFalse(prefs.contains("key_ued_apm_info"));
        ApmInfoStore.saveApmInfo(device.app, "openid-1", "key");
        String stored = prefs.getString("key_ued_apm_info", "");
        assertTrue(stored.length() > 100);
        assertFalse(stored.contains("openid-1"));
    }
}

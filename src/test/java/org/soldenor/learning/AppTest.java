/*
 * Base class for the Robolectric tests. Before each test it resets the process state, gives the
 * device a mobile network and starts the sign-in server on loopback; after each test it settles
 * pending work, then stops the server. tokenFromLogin runs a full one-tap login, so subclasses get
 * a real access token for account calls.
 */
package org.soldenor.learning;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;
import cn.com.chinatelecom.account.lib.base.manager.AuthManager;
import cn.com.chinatelecom.account.lib.base.ui.AuthActivity;
import cn.com.chinatelecom.account.session.SessionInfo;
import signin.SignInServer;

/**
 * A fresh app process on a device with a mobile network, and the sign-in stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceNetwork.class)
public abstract class AppTest {
    protected Device device;
    protected SignInServer server;

    @Before
    public void startDevice() throws Exception {
        // ProcessRestart runs before the Device is built, so SDK state from an earlier test
        // doesn't carry into the new device.
        ProcessRestart.run();
        device = new Device().setNetwork("mobile");
        server = new SignInServer().start(0, 0);
    }

    /** Logs in on tianYiLogin's screen with one tap; the stand-in's access token. */
    protected String tokenFromLogin() {
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", "YOUR_APP_SECRET");
        String[] token = new String[1];
        CtAuth.getInstance().openAuthActivity(device.app, new AuthResultListener() {
            @Override
            public void onSuccess(AuthResultModel model) {
                token[0] = model.accessToken;
            }

            @Override
            public void onFail(AuthResultModel model) {
            }

            @Override
            public void onCustomDeal(int code, String msg) {
            }
        });
        // Waits until preGetMobileResult is no longer -1, because autoLogin is then pressed with
        // the access code AuthManager cached. The screen is the activity that openAuthActivity
        // started.
        device.await(() -> SessionInfo.preGetMobileResult != -1, 10000);
        Activity screen = device.show(device.nextStarted()).get();
        ((AuthActivity.JsBridge) shadowOf(Device.webViewOf(screen)).getJavascriptInterface("ctAuth")).autoLogin(AuthManager.getCachedInfo().accessCode);
        // The await result isn't checked, so the method returns null if no success arrives within
        // 5 seconds; the settle lets the screen finish.
        device.await(() -> token[0] != null, 5000);
        device.settle(5000);
        return token[0];
    }

    @After
    public void stopServer() {
        // Settling first lets uploads and callbacks the test started reach the server before it
        // stops.
        device.settle(5000);
        server.stop();
    }
}

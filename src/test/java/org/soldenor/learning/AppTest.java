package org.soldenor.learning;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        ProcessRestart.run();
        device = new Device().setNetwork("mobile");
        server = new SignInServer().start(0, 0);
    }

    @After
    public void stopServer() {
        device.settle(5000);
        server.stop();
    }
}

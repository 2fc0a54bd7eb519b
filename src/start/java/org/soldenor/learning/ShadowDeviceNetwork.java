package org.soldenor.learning;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The device's networks under Robolectric: a connection opened on a network (the cellular one the
 * SDK switches to) goes out through the machine's own stack, as Android's needs the platform's
 * resolver that Robolectric doesn't have.
 */
@Implements(Network.class)
public class ShadowDeviceNetwork extends ShadowNetwork {

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}

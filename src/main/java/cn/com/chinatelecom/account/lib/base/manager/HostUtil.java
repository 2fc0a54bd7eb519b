package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.net.Network;

import java.net.InetAddress;
import java.net.URL;

/**
 * One request's switch to the cellular network, and the host addresses that routes need.
 */
public class HostUtil {

    public interface NetworkListener {
        void onNetworkAvailable(Network network, long duration);

        void onFailure(int code, String msg, long duration);
    }

    private final NetworkSwitch networkSwitch = new NetworkSwitch();

    public void switchNetwork(Context context, String host, NetworkListener listener) {
        networkSwitch.switchNetwork(context, host, listener);
    }

    public void releaseNetwork() {
        networkSwitch.resetSwitch();
    }

    /**
     * The IPv4 address of a URL's host (or of a bare host name), or null.
     */
    public static InetAddress resolveHost(String url) {
        try {
            String host = url.contains("://") ? new URL(url).getHost() : url;
            return InetAddress.getByName(host);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The address as the int that requestRouteToHost takes (first byte lowest); -1 without one.
     */
    public static int toInt(InetAddress address) {
        if (address == null) {
            return -1;
        }
        byte[] bytes = address.getAddress();
        return (bytes[3] & 255) << 24 | (bytes[2] & 255) << 16 | (bytes[1] & 255) << 8 | bytes[0] & 255;
    }
}

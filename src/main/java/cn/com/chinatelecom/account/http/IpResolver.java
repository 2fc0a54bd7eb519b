package cn.com.chinatelecom.account.http;

import android.content.Context;

import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;

import java.net.InetAddress;

/**
 * Resolves the service's host ahead of the requests that go to its address.
 */
public class IpResolver {
    private static volatile String ip;

    public static void init(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ip = InetAddress.getByName(NetworkUtils.getHost()).getHostAddress();
                } catch (Exception e) {
                    ip = null;
                }
            }
        }).start();
    }

    /**
     * The host's address, or null until it is resolved.
     */
    public static String getIp() {
        return ip;
    }
}

package cn.com.chinatelecom.account.http;

import android.content.Context;

import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * Resolves the service's host ahead of the requests that go to its address: the IPv4 address,
 * which a URL takes in place of the host name as it is.
 */
public class IpResolver {
    private static volatile String ip;

    public static void init(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (InetAddress address : InetAddress.getAllByName(NetworkUtils.getHost())) {
                        if (address instanceof Inet4Address) {
                            ip = address.getHostAddress();
                            return;
                        }
                    }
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

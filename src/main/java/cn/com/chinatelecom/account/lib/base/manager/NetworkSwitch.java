package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

/**
 * Switches the process onto the cellular network for a request that must go over it. The outcome
 * reaches the callback once: the network (SwitchNetworkCallback), a failure (ConnectTask,
 * NetworkSwitchSuccess) or the timeout (SwitchTimerTask, then SwitchTimeoutTask).
 */
public class NetworkSwitch extends TaskManager {
    /** How long a switch may take before it fails with -720002. */
    static final long SWITCH_TIMEOUT_MS = 3000;

    private static NetworkSwitch instance;

    volatile HostUtil.NetworkListener callback;
    volatile long startTime;
    volatile long switchDuration;
    volatile boolean switched;
    ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public static synchronized NetworkSwitch getInstance() {
        if (instance == null) {
            instance = new NetworkSwitch();
        }
        return instance;
    }

    public void switchNetwork(Context context, String host, HostUtil.NetworkListener listener) {
        this.callback = listener;
        this.switched = false;
        this.switchDuration = 0;
        this.startTime = System.currentTimeMillis();
        TaskManager.execute(new ConnectTask(this, context, host));
        mainHandler.postDelayed(new SwitchTimerTask(this), SWITCH_TIMEOUT_MS);
    }

    /**
     * Asks the system for the cellular network. Below API 21 there is no Network to hand on, so
     * the switch ends as NetworkSwitchSuccess reports a missing one.
     */
    void requestNetwork(Context context, String host) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mainHandler.post(new NetworkSwitchSuccess(this, null));
            return;
        }
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        networkCallback = new SwitchNetworkCallback(this);
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Sends the process's traffic over the network.
     */
    void bindNetwork(Network network) {
        if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(network);
        }
    }

    /**
     * Ends a switch that timed out or is no longer needed: the request is withdrawn and the
     * process goes back to the default network.
     */
    void resetSwitch() {
        ConnectivityManager cm = connectivityManager;
        connectivityManager = null;
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.unregisterNetworkCallback(networkCallback);
            cm.bindProcessToNetwork(null);
        }
    }
}

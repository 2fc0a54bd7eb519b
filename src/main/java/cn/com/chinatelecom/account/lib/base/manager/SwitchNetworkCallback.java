/*
 * Receives the system's notice that the requested network is available, binds to it, records the
 * switch time and passes the network to the waiting callback at most once. Afterwards it
 * unregisters itself from connectivityManager and clears that field, so a second onAvailable skips
 * unregistering.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import androidx.annotation.RequiresApi;

class SwitchNetworkCallback extends ConnectivityManager.NetworkCallback {
    final NetworkSwitch owner;

    SwitchNetworkCallback(NetworkSwitch owner) {
        super();
        this.owner = owner;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onAvailable(Network network) {
        // A null network skips binding but is still passed to onNetworkAvailable below.
        if (network != null) {
            this.owner.bindNetwork(network);
        }

        long end = System.currentTimeMillis();
        this.owner.switchDuration = end - this.owner.startTime;
        this.owner.switched = true;
        // Takes the switch's lock, as SwitchTimeoutTask does, so only one of the two ever delivers
        // to the callback.
        synchronized (this.owner) {
            if (this.owner.callback != null) {
                this.owner.callback.onNetworkAvailable(network, this.owner.switchDuration);
                this.owner.callback = null;
            }
        }

        if (this.owner.connectivityManager != null) {
            try {
                this.owner.connectivityManager.unregisterNetworkCallback(this);
                this.owner.connectivityManager = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}

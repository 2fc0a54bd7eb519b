/*
 * Completes a network switch: it records the time elapsed since startTime and marks the switch
 * done. It then tells the callback once, with the network on success, or with -720001 when the
 * network is null.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.net.Network;

class NetworkSwitchSuccess implements Runnable {
    final NetworkSwitch owner;
    final Network network;

    NetworkSwitchSuccess(NetworkSwitch owner, Network network) {
        this.owner = owner;
        this.network = network;
    }

    @Override
    public void run() {
        long end = System.currentTimeMillis();
        this.owner.switchDuration = end - this.owner.startTime;
        // switched is set before the callback, so a SwitchTimerTask that runs later sees the
        // switch finished and schedules no timeout.
        this.owner.switched = true;
        if (this.owner.callback != null && this.network != null) {
            this.owner.callback.onNetworkAvailable(this.network, this.owner.switchDuration);
            this.owner.callback = null;
        } else if (this.owner.callback != null) {
            this.owner.callback.onFailure(-720001, "切换异常（null）", -1L);
            this.owner.callback = null;
        }

    }
}

/*
 * Runs the network request of a NetworkSwitch. Any Throwable becomes a single onFailure with
 * -720001 and the throwable's text, and the callback is then cleared so no later path reports
 * again.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;

class ConnectTask implements Runnable {
    final NetworkSwitch owner;
    final Context context;
    final String data;

    ConnectTask(NetworkSwitch owner, Context context, String data) {
        this.owner = owner;
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            this.owner.requestNetwork(this.context, this.data);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (this.owner.callback != null) {
                String msg = throwable.toString();
                this.owner.callback.onFailure(-720001, msg, -1L);
                this.owner.callback = null;
            }
        }

    }
}

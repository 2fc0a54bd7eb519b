/*
 * Runs when the switch timer expires. If no network has arrived yet, it stores the elapsed time
 * and, on Lollipop and above, queues SwitchTimeoutTask on the shared pool; otherwise it does
 * nothing.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.os.Build;

class SwitchTimerTask implements Runnable {
    final NetworkSwitch owner;

    SwitchTimerTask(NetworkSwitch owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!this.owner.switched) {
            long end = System.currentTimeMillis();
            this.owner.switchDuration = end - this.owner.startTime;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TaskManager.execute(new SwitchTimeoutTask(this));
            }

        }
    }
}

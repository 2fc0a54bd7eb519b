/*
 * Ends a switch that has timed out. Under the switch's lock it reports -720002 with the measured
 * duration and clears the callback, then resets the switch.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.os.Build;

class SwitchTimeoutTask implements Runnable {
    final SwitchTimerTask owner;

    SwitchTimeoutTask(SwitchTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The switch's lock makes the timeout and an arriving network take the callback in turn.
        synchronized (this.owner.owner) {
            if (this.owner.owner.callback != null) {
                // Below Lollipop the callback is cleared without being told, and resetSwitch is
                // not called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.owner.owner.callback.onFailure(-720002, "切换超时", this.owner.owner.switchDuration);
                }

                this.owner.owner.callback = null;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.owner.owner.resetSwitch();
        }

    }
}

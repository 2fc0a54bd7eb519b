/*
 * Runnable that, when run, hands its stored Context to ReportManager.flushPending to upload
 * buffered report logs.
 */
package cn.com.chinatelecom.account.report;

import android.content.Context;

final class FlushTask implements Runnable {


    final Context context;


    FlushTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ReportManager.flushPending(context);
    }

}

/*
 * Keeps report records keyed by request id and batches their JSON text for upload. getReport
 * creates records on demand and setResult fills them in; finishReport holds one finished record as
 * currentReport, while enqueueLog moves a record into pendingLogs, and both remove it from the
 * map. enqueueLog posts one FlushTask 8000 ms later on the main looper, and flushPending then
 * gathers currentReport and pendingLogs, resets the flag and passes the batch to
 * LogUploader.upload. The map, list, current record and flag are only touched under the class
 * lock.
 */
package cn.com.chinatelecom.account.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager {

    private static Map<String, ReportRecord> reportMap = new HashMap<>();

    private static List<String> pendingLogs = new ArrayList<>();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ReportRecord currentReport = null;

    /**
     * 1 while a FlushTask is pending, 0 otherwise; it stops repeated enqueueLog calls from posting
     * more than one flush.
     */
    private static int uploadScheduled = 0;

    /**
     * On a miss the new record is stored so later calls share it; if the lookup throws, a fresh
     * record is returned without being stored.
     */
    public static synchronized ReportRecord getReport(String key) {
        ReportRecord record = null;
        try {

            if (reportMap.containsKey(key)) {
                record = reportMap.get(key);
            }

            if (record == null) {
                record = new ReportRecord(key);
                reportMap.put(key, record);
            }

        } catch (Throwable t) {

            t.printStackTrace();

            record = new ReportRecord(key);
        }
        return record;
    }


    public static synchronized void finishReport(String key) {

        try {
            if (reportMap.containsKey(key)) {
                // currentReport holds one record at a time, so finishing a second key before a
                // flush replaces the first.
                currentReport = reportMap.get(key);
                currentReport.finish();
                reportMap.remove(key);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    // 保存日志打印设置
    public static void saveLogLevel(Context context, String logLevel) {
        LogUploader.setUploadMode(context, logLevel);
    }

    // 保存接口返回结果
    public static void setResult(AccessCodeResult resModel, String reportKey) {
        if (resModel != null) {
            // A success result also clears the page name, while a null model records an error line
            // instead of a result code.
            if (resModel.result == 0) {
                getReport(reportKey)
                        .setResultCode(resModel.result)
                        .setMessage(resModel.msg)
                        .setPageName("");
            } else {
                getReport(reportKey)
                        .setResultCode(resModel.result)
                        .setMessage(resModel.msg);
            }
        } else {
            getReport(reportKey)
                    .appendError("code:80001" + "msg:" + " resModel is null ");
        }
    }


    static void flushPending(Context context) {

        if (context == null) return;
        try {
            List<String> logs = new ArrayList<>();
            synchronized (ReportManager.class) {
                if (currentReport != null) {
                    logs.add(currentReport.toString());
                    currentReport = null;
                }

                logs.addAll(pendingLogs);
                uploadScheduled = 0;
                pendingLogs.clear();
            }

            if (logs.isEmpty()) return;

            // 上传
            LogUploader.upload(context.getApplicationContext(), logs);

        } catch (Throwable t) {

            t.printStackTrace();
        }

    }


    /***
     * 添加日志，并在延迟后统一上传
     */
    public static void enqueueLog(Context context, String key) {

        if (context == null) return;
        try {
            synchronized (ReportManager.class) {
                if (reportMap.containsKey(key)) {
                    pendingLogs.add(reportMap.get(key).toString());
                    reportMap.remove(key);
                }

                // The flush is posted only when none is pending and something is queued; otherwise
                // the entry waits for the flush already scheduled.
                if (uploadScheduled == 1) return;
                if (pendingLogs.isEmpty()) return;

                uploadScheduled = 1;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        mainHandler.postDelayed(new FlushTask(context), 8000);
    }
}

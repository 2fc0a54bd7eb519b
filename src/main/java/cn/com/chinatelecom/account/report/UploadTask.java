/*
 * Runs one upload attempt: gathers saved and new log entries, posts them, and on a reply whose
 * code is 0 clears the saved file, otherwise writes the entries back for a later attempt. All
 * errors are printed and swallowed.
 */
package cn.com.chinatelecom.account.report;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

final class UploadTask implements Runnable {


    final Context context;


    final List<String> logs;


    final int mode;

    UploadTask(Context context, List<String> logs, int mode) {
        this.context = context;
        this.logs = logs;
        this.mode = mode;
    }


    @Override
    public void run() {

        try {

            Queue<String> queue = LogUploader.collectPending(context, logs, mode);

            if (queue.isEmpty()) return;

            String reply = LogUploader.uploadQueue(context, queue);

            JSONObject responseJson = null;
            // returnCode stays -1 when the reply is empty, is not JSON or lacks an integer code,
            // and that counts as a failed upload.
            int returnCode = -1;
            try {
                if (!TextUtils.isEmpty(reply)) {
                    responseJson = new JSONObject(reply);
                    returnCode = responseJson.getInt("code");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (responseJson != null && returnCode == 0) {

                // 本次上传的日志成功，则清空文件
                LogUploader.clearCache(context);

                queue.clear();

            } else {

                LogUploader.persistQueue(context, queue, mode);
            }

        } catch (Throwable t) {

            t.printStackTrace();
        }

    }

}

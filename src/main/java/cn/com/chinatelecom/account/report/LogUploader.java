/*
 * Buffers report log entries in the local file, uploads them and keeps unsent ones for the next
 * attempt, under an upload mode stored in preferences. upload reads the mode and, unless it is -2,
 * hands an UploadTask to the inherited execute; that task calls collectPending, uploadQueue and
 * then clearCache or persistQueue. Mode 0 sends every entry, -1 only entries whose rt field is not
 * 0, and -2 nothing.
 */
package cn.com.chinatelecom.account.report;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.crypto.DateParser;
import cn.com.chinatelecom.account.resource.SpUtils;
import cn.com.chinatelecom.account.lib.base.manager.TaskManager;
import cn.com.chinatelecom.account.lib.base.utils.Helper;

import java.net.URLEncoder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUploader extends TaskManager {


    /**
     * 异步上传日志
     *
     * @param context 上下文
     * @param msg     待上传的日志列表
     * @param mode    上传模式
     */
    private static void uploadAsync(Context context, List<String> msg, int mode) {

        execute(new UploadTask(context, msg, mode));

    }

    private static int readUploadMode(Context context) {
        int mode = 0;
        try {
            // An unset or unreadable preference falls back to mode 0, which sends every entry.
            mode = SpUtils.getInt(context, "key_c_l_l_v_a", 0);

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return mode;
    }


    /**
     * 把日志内容提交到收集服务
     *
     * @param context 上下文
     * @param value   提交的内容
     * @return 服务返回的内容
     */
    private static String postPayload(Context context, String value) {
        // The host comes from the system property cta.collect.host when it is set, otherwise from
        // the built-in default.
        String url = "https://" + System.getProperty("cta.collect.host", "collect.example") + "/collect/custom/accountMsg";
        return HttpPoster.post(context, url, value);
    }


    /**
     * 把队列中的日志加密后上传
     *
     * @param context 上下文
     * @param queue   待上传的日志
     * @return 服务返回的内容；没有可上传的日志时为空串
     */
    static String uploadQueue(Context context, Queue<String> queue) {

        // 待上传的内容，加密失败时为空数组
        JSONArray jsonArray = new JSONArray();
        String payload = jsonArray.toString();

        if (!queue.isEmpty()) {
            // Entries that are not valid JSON objects are printed and skipped, so a queue of only
            // invalid entries yields an empty array.
            for (String logStr : queue) {
                try {
                    jsonArray.put(new JSONObject(logStr));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // With nothing to send no request is made, and UploadTask then treats the empty reply as a
        // failed upload.
        if (jsonArray.length() <= 0) {
            return "";
        }

        String encoded = jsonArray.toString();
        if (!TextUtils.isEmpty(encoded)) {
            try {
                payload = URLEncoder.encode(Helper.sealLogUpload(context, encoded), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();

            }

        }


        return postPayload(context, payload);
    }

    /**
     * 读出本地保存的日志，并按上传模式加入新的日志，最多保留10条
     */
    static synchronized Queue<String> collectPending(Context context, List<String> value, int mode) {

        // The method is synchronized on the class, so two upload tasks cannot both read the saved
        // entries before either clears the file.
        Queue<String> queue = new ConcurrentLinkedQueue<>();
        //读取时首先将之前保存的日志读出来，然后删除
        String str = LogFileStore.readLog(context);
        if (!TextUtils.isEmpty(str)) {

            // This decoding step sits outside the try, so if it throws the exception leaves the
            // method and the file is not cleared.
            str = new String(Helper.decryptLog(DateParser.decode(str)));

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(str);
                int len = jsonArray.length();
                for (int i = 0; i < len; ++i) {
                    // The break fires only once i reaches 11, so indices 0 to 10, up to 11 saved
                    // entries, are read; the trim below still cuts the total to 10.
                    if (i > 10) break;
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        queue.add(obj.toString());
                    }
                }
                //读取完毕后删除
                LogFileStore.saveLog(context, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In mode -1 an entry that is not valid JSON or lacks an integer rt field is dropped;
        // modes other than -1 and 0 add no new entries.
        if (mode == -1) {

            for (String item : value) {
                try {
                    JSONObject object = new JSONObject(item);
                    int resultCode = object.getInt("rt");
                    if (resultCode != 0) {
                        queue.add(item);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else if (mode == 0) {

            queue.addAll(value);
        }

        // poll removes from the head, so the oldest go first, saved entries before new ones; for
        // example 8 saved plus 5 new gives 13, and the 3 oldest saved entries are dropped.
        while (queue.size() > 10) {
            queue.poll();
        }

        return queue;
    }


    /**
     * 把传入的列表加密后写到本地
     */
    static void persistQueue(Context context, Queue<String> value, int mode) {

        String encoded = null;

        JSONArray jsonArray = new JSONArray();
        if (value != null && !value.isEmpty()) {

            // count rises for each entry not skipped by the mode -1 check, including ones that
            // fail to parse, and the loop stops once it reaches 11.
            int count = 0;
            for (String str : value) {
                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("rt");
                    if (mode == -1 && code == 0) {
                        continue;
                    }
                    jsonArray.put(object);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                count++;
                if (count > 10) break;
            }
        }

        if (jsonArray.length() > 0) {
            try {
                encoded = Helper.encryptLog(jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty array writes nothing and leaves the file untouched; if encryptLog throws,
            // encoded stays null and likewise nothing is written.
            encoded = "";
        }
        if (!TextUtils.isEmpty(encoded)) {
            LogFileStore.saveLog(context, encoded);
        }

    }

    static void clearCache(Context context) {
        LogFileStore.saveLog(context, "");
    }


    /**
     * 把打印的日志内容上传给服务中心
     *
     * @param context 上下文
     * @param logData 日志
     */
    public static void upload(Context context, List<String> logData) {

        int mode = readUploadMode(context);
        if (mode == -2) {  // 不上传
            return;
        }

        uploadAsync(context, logData, mode);
    }


    private static void saveUploadMode(Context context, int mode) {
        try {
            SpUtils.putInt(context, "key_c_l_l_v_a", mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // 设置日志上传模式
    public static void setUploadMode(Context context, String value) {

        // Any value other than ALL, ERROR or OFF keeps the default mode 0, so every entry is sent.
        int mode = 0;

        switch (value) {
            case "ALL":
                mode = 0;
                break;

            case "ERROR":
                mode = -1;
                break;

            case "OFF":
                mode = -2;
                break;
        }


        saveUploadMode(context, mode);

    }
}

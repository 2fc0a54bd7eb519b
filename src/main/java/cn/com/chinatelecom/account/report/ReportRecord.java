/*
 * Holds the fields of one report entry and serialises them as a JSON object with short keys.
 * Device details, the app id from SessionInfo and the creation time are captured when the record
 * is built, and callers fill the rest through chained setters that each return this. finish or the
 * first toString fixes the elapsed time since creation, and toString produces the text that
 * ReportManager queues and LogUploader filters on its rt key.
 */
package cn.com.chinatelecom.account.report;

import android.os.Build;
import android.text.TextUtils;

import cn.com.chinatelecom.account.session.SessionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ReportRecord {

    // 日志版本
    private String version = "1.2";

    // 创建时间
    private long createTime = System.currentTimeMillis();

    // 时间
    private String timeText = formatTime(createTime);

    // 日志标签
    private String tag = "";

    // 其他类型，默认为"0"
    private String otherType;

    // 返回信息
    private String message = "";

    // 调用sdk的应用id
    private String appId = SessionInfo.getAppId();

    // 设备标识
    private String deviceId = "";

    // 调用的接口名
    private String apiName = "";

    // 调用接口的页面名
    private String pageName = "";

    // 返回结果码
    private int resultCode;

    // 错误信息
    private StringBuffer errorTrace = new StringBuffer();

    // 手机品牌
    private String brand = Build.BRAND;

    // 手机型号
    private String model = Build.MODEL;

    // 操作系统名
    private String osName = "Android";

    // 操作系统版本
    private String osVersion = Build.VERSION.RELEASE;

    // sdk 内置版本号
    private String sdkVersion = "SDK-DX-v3.7.0";

    // 命名空间
    private String namespace = "";

    // 请求流水号
    private String requestId = "";

    /**
     * startTime is whatever the caller passes to setStartTime and is serialised as st; it plays no
     * part in the elapsed time, which is measured from createTime.
     */
    private long startTime;

    private long endTime;

    /**
     * Elapsed milliseconds, serialised as tt; it stays 0 until finish, setCostTime or toString
     * sets it.
     */
    private long costTime;

    private int recCount;

    // 网络类型
    private String networkType = "";

    // 请求参数
    private String requestParam = "";

    // 服务返回的跟踪信息
    private String traceInfo = "";

    // 出错时的请求内容
    private String requestBody = "";

    /**
     * The id is serialised as ri and is the key ReportManager stores this record under.
     */
    public ReportRecord(String requestId) {
        this.requestId = requestId;
        this.otherType = "0";
    }


    /**
     * Formats epoch milliseconds as year-month-day hour:minute:second.millis in the default time
     * zone, returning an empty string if formatting throws.
     */
    public static String formatTime(long time) {
        String result = "";
        try {
            String f = "yyyy-MM-dd HH:mm:ss.SSS";
            SimpleDateFormat format = new SimpleDateFormat(f, Locale.CHINA);
            Date date = new Date(time);
            result = format.format(date);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }



    public ReportRecord setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public ReportRecord setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ReportRecord setMessage(String message) {
        this.message = message;
        return this;
    }

    public ReportRecord setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public ReportRecord setOtherType(String otherType) {
        // Null or empty input is ignored, so the field keeps its previous value, initially 0.
        if (!TextUtils.isEmpty(otherType)) {
            this.otherType = otherType;
        }
        return this;
    }

    public ReportRecord setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    public ReportRecord setTag(String tag) {
        this.tag = tag;
        return this;
    }


    // 序列化
    @Override
    public String toString() {
        String result = "";
        try {

            // The elapsed time is computed only when not already positive, so the first call fixes
            // it; for a record made 1500 ms ago, tt becomes 1500 and later calls keep that value.
            // A call in the same millisecond as creation gives 0, and the next call recomputes.
            if (costTime <= 0) {
                endTime = System.currentTimeMillis();
                costTime = endTime - createTime;
            }
            JSONObject data = new JSONObject();
            data.put("v", version);
            data.put("t", timeText);
            data.put("tag", tag);
            data.put("ai", appId);
            data.put("di", deviceId);
            data.put("ns", namespace);
            data.put("br", brand);
            data.put("ml", model);
            data.put("os", osName);
            data.put("ov", osVersion);
            data.put("sv", sdkVersion);
            data.put("ri", requestId);
            data.put("api", apiName);
            data.put("p", pageName);
            data.put("rt", resultCode);
            data.put("msg", message);
            data.put("st", startTime);
            data.put("tt", costTime);
            data.put("ot", otherType);
            data.put("rec", recCount);
            data.put("ep", errorTrace.toString());
            data.put("nt", networkType);
            data.put("rp", requestParam);
            data.put("ti", traceInfo);
            data.put("rb", requestBody);
            // Any failure while building the object returns an empty string rather than partial
            // JSON.
            result = data.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public ReportRecord setNetworkType(String networkType) {
        this.networkType = networkType;
        return this;
    }

    public ReportRecord setRequestParam(String requestParam) {
        this.requestParam = requestParam;
        return this;
    }

    public ReportRecord setTraceInfo(String traceInfo) {
        this.traceInfo = traceInfo;
        return this;
    }

    public ReportRecord setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public ReportRecord setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public ReportRecord setCostTime(long costTime) {
        this.costTime = costTime;
        return this;
    }

    public ReportRecord setRecCount(int recCount) {
        this.recCount = recCount;
        return this;
    }

    /**
     * Overwrites any earlier cost, including one set by setCostTime.
     */
    public void finish() {
        endTime = System.currentTimeMillis();
        costTime = endTime - createTime;
    }

    public ReportRecord setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public ReportRecord appendError(String error) {
        // Each error gets its own line, so two calls give two newline-terminated entries in the ep
        // field.
        errorTrace.append(error).append("\n");
        return this;
    }
}

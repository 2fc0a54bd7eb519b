/*
 * Describes the calling device and app as JSON text: a log device id, brand and model, OS release,
 * network type and package name. If a put fails, the error is printed and the keys set before it
 * are still returned.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.os.Build;

import cn.com.chinatelecom.account.lib.app.utils.DeviceInfoUtil;
import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app that a request comes from, as JSON text.
 */
public class ClientInfo {

    public static String get(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceId", DeviceInfoUtil.getLogDeviceId(context));
            // Brand and model are joined by one space, so brand "X" and model "Y" give "X Y".
            info.put("deviceModel", Build.BRAND + " " + Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("networkType", NetworkUtils.getNetworkType(context));
            info.put("packageName", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}

/*
 * Makes five account calls to the sign-in service: list devices, delete one device, delete all
 * devices, query the password-free switch and set it. Every public method passes its API name to
 * call, which checks the token and sends the request through AccessCodeFetcher.requestService with
 * the access token and at most one extra key. deviceCall or switchCall then maps the JSON answer
 * onto a result model.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.core.accesscode.request.AccessCodeFetcher;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.base.entities.SwitchStatusResModel;
import cn.com.chinatelecom.account.lib.base.entities.UserDeviceInfoResModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The devices that logged in with an account, and the account's password-free switch.
 */
public class UserDeviceManager {

    public static UserDeviceInfoResModel getAllDevices(Context context, String appId, String secret, String accessToken) {
        // No deviceId is sent for a list, only the access token.
        return deviceCall(context, appId, secret, "deviceList", accessToken, null);
    }

    public static UserDeviceInfoResModel deleteDevice(Context context, String appId, String secret, String accessToken, String deviceId) {
        // deviceId names the device to remove, and the answer is read the same way as a list.
        return deviceCall(context, appId, secret, "deviceDelete", accessToken, deviceId);
    }

    public static UserDeviceInfoResModel deleteAllDevices(Context context, String appId, String secret, String accessToken) {
        return deviceCall(context, appId, secret, "deviceDeleteAll", accessToken, null);
    }

    public static SwitchStatusResModel querySwitchStatus(Context context, String appId, String secret, String accessToken) {
        // A query sends no status, so the request holds only the access token.
        return switchCall(context, appId, secret, "switchQuery", accessToken, null);
    }

    public static SwitchStatusResModel setSwitchStatus(Context context, String appId, String secret, String accessToken, String status) {
        // status is sent as given under the key "status", and the answer carries the status the
        // service reports.
        return switchCall(context, appId, secret, "switchSet", accessToken, status);
    }

    /**
     * An empty token gives -7998 without a request.
     */
    private static JSONObject call(Context context, String appId, String secret, String api, String accessToken, String key, String value) {
        try {
            // TextUtils.isEmpty treats null and "" alike, so both take this path.
            if (TextUtils.isEmpty(accessToken)) {
                // The built error text is parsed into a JSONObject, so the mappers read it the
                // same way they read a service answer.
                return new JSONObject(ErrorMessages.build(-7998, ErrorMessages.getMessage(-7998)));
            }
            // a null value leaves its key out
            return AccessCodeFetcher.requestService(context, api, appId, secret, api, AccessCodeFetcher.params("accessToken", accessToken, key, value));
        } catch (Exception e) {
            e.printStackTrace();
            // An empty object makes both mappers fall back to result 80001, an empty msg and no
            // data.
            return new JSONObject();
        }
    }

    private static UserDeviceInfoResModel deviceCall(Context context, String appId, String secret, String api, String accessToken, String deviceId) {
        // The device id is sent under "deviceId", or not at all when it is null, as for list and
        // delete-all.
        JSONObject answer = call(context, appId, secret, api, accessToken, "deviceId", deviceId);
        UserDeviceInfoResModel model = new UserDeviceInfoResModel();
        // A missing or non-numeric result reads as 80001, the same code a failed call leads to.
        model.result = answer.optInt("result", 80001);
        model.msg = answer.optString("msg");
        JSONObject data = answer.optJSONObject("data");
        // Devices come from data.devices; a missing data or devices leaves the list empty, so an
        // error answer such as result -7998 yields no devices.
        JSONArray devices = data != null ? data.optJSONArray("devices") : null;
        // The null check sits in the loop condition, so a null array runs zero iterations.
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject item = devices.optJSONObject(i);
            UserDeviceInfoResModel.DeviceInfo device = new UserDeviceInfoResModel.DeviceInfo();
            device.deviceId = item.optString("deviceId");
            device.deviceName = item.optString("deviceName");
            // A missing loginTime reads as 0.
            device.loginTime = item.optLong("loginTime");
            model.devices.add(device);
        }
        return model;
    }

    private static SwitchStatusResModel switchCall(Context context, String appId, String secret, String api, String accessToken, String status) {
        JSONObject answer = call(context, appId, secret, api, accessToken, "status", status);
        SwitchStatusResModel model = new SwitchStatusResModel();
        model.result = answer.optInt("result", 80001);
        model.msg = answer.optString("msg");
        JSONObject data = answer.optJSONObject("data");
        // status stays null when the answer has no data object, and is "" when data lacks a
        // status.
        model.status = data != null ? data.optString("status") : null;
        return model;
    }
}

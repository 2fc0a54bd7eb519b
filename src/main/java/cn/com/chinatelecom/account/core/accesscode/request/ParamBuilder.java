package cn.com.chinatelecom.account.core.accesscode.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.app.utils.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request's own parameters, as JSON text.
 */
public class ParamBuilder {

    public static String build(Context context, String phoneNumber) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("phoneNumber", TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber);
        params.put("guid", DeviceInfoUtil.getUserGUID(context));
        return params.toString();
    }
}

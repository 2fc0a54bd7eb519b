package cn.com.chinatelecom.account.lib.app.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.chinatelecom.account.resource.SpUtils;

import java.util.UUID;

public class DeviceInfoUtil {

    /**
     * ANDROID_ID, or the app's own GUID where the device gives none.
     */
    public static String getLogDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getUserGUID(context) : id;
    }

    public static String getRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Made once and kept in the preferences.
     */
    public static synchronized String getUserGUID(Context context) {
        String guid = SpUtils.getString(context, "key_guid", "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            SpUtils.putString(context, "key_guid", guid);
        }
        return guid;
    }
}

package cn.com.chinatelecom.account.lib.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * The app's login type from its CTA_LOGIN_TYPE meta-data ("zm", "dm", "zm|dm" or "dm|zm");
     * "" when it has none, never null.
     */
    public static String getAppInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("CTA_LOGIN_TYPE", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

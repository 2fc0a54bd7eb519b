package cn.com.chinatelecom.account.lib.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {

    /**
     * The activity's meta-data value for the key, or null when it has none.
     */
    public static Object getActivityMetaData(Context context, String activityClass, String key) throws PackageManager.NameNotFoundException {
        ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), PackageManager.GET_META_DATA);
        return info.metaData != null ? info.metaData.get(key) : null;
    }
}

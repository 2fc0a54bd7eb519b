package cn.com.chinatelecom.account.localurl;

import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.base.manager.TaskManager;

/**
 * Decides whether a page URL loaded into a web view is one of the allowed local pages.
 */
public class LocalUrlChecker extends TaskManager {


    /**
     *  判断当前加载页面的url是不是本地页面;
     *
     * @param loadedUrl 当前加载的url
     * @return 是否为允许的本地页面
     */
    public static boolean isLocalPageUrl(String loadedUrl) {

        if (!android.text.TextUtils.isEmpty(loadedUrl) && loadedUrl.startsWith("file://")) {

            // Any ".." rejects the URL before the directory checks, so a path that climbs out of
            // an allowed directory cannot match them.
            if (loadedUrl.contains("..")) {
                return false;
            }

            // 在asset目录的ctares目录下的文件
            if (loadedUrl.contains("file:///android_asset/ctares/")) {
                return true;
            }
            // 在eAccount/h5目录下的文件
            if (loadedUrl.contains("/eAccount/h5/")) {
                return true;
            }


        }



        return false;
    }
}

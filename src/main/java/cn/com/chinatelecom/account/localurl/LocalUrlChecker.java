package cn.com.chinatelecom.account.localurl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.base.manager.TaskManager;

/**
 * Decides whether a page URL loaded into a web view is one of the allowed local pages.
 */
public class LocalUrlChecker extends TaskManager {


    /**
     *  判断当前加载页面的url是不是本地页面;
     *
     * @param context   the app, whose files folder holds eAccount/h5
     * @param loadedUrl 当前加载的url
     * @return 是否为允许的本地页面
     */
    public static boolean isLocalPageUrl(Context context, String loadedUrl) {

        if (!TextUtils.isEmpty(loadedUrl) && loadedUrl.startsWith("file://")) {

            // Only the decoded path counts, so neither a query, a fragment nor encoded dots can
            // match. Any ".." rejects it before the directory checks, so a path that climbs out of
            // an allowed directory cannot match them.
            String path = Uri.parse(loadedUrl).getPath();
            if (path == null || path.contains("..")) {
                return false;
            }

            // 在asset目录的ctares目录下的文件
            if (path.startsWith("/android_asset/ctares/")) {
                return true;
            }
            // 在eAccount/h5目录下的文件
            if (path.startsWith(context.getFilesDir().getPath() + "/eAccount/h5/")) {
                return true;
            }


        }



        return false;
    }
}

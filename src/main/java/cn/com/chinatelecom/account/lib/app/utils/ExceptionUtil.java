package cn.com.chinatelecom.account.lib.app.utils;

import android.util.Log;

public class ExceptionUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * 异常的简短描述，例如 "SocketTimeoutException:connect timed out"
     */
    public static String describe(Throwable e) {
        return e == null ? "" : e.getClass().getSimpleName() + ":" + e.getMessage();
    }
}

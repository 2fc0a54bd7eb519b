package cn.com.chinatelecom.account.lib.app.utils;

/**
 * 调试开关
 */
public class DebugUtil {
    public static boolean debugMode = false;
}

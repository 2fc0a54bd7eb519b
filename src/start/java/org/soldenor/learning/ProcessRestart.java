/*
 * Resets static fields of the SDK's classes and of LocalBroadcastManager by reflection, so that
 * the next launch in the same JVM finds the state a fresh process starts with, while files and
 * preferences on disk stay as they were. run is the only entry point. set writes a value into a
 * static field, and clear empties a static Map or Collection in place. Any failed lookup, cast or
 * write throws IllegalStateException naming the class and field, so a renamed or missing field
 * stops the run instead of leaving old state behind.
 */
package org.soldenor.learning;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A new process for the app: the SDK's static state goes back to what a fresh process starts with,
 * while files and preferences stay. (Robolectric keeps classes loaded from one run to the next.)
 */
public final class ProcessRestart {
    /**
     * Each target class is this prefix plus a relative name, e.g. SDK + "lib.auth.CtAuth".
     */
    private static final String SDK = "cn.com.chinatelecom.account.";

    /**
     * Start calls this after the old activity is destroyed and before launching again. The resets
     * do not depend on each other, but a failure partway leaves the earlier fields already reset.
     */
    public static void run() {
        set(SDK + "lib.auth.CtAuth", "instance", null);
        set(SDK + "lib.auth.CtAuth", "initialized", false);
        set(SDK + "lib.auth.CtAuth", "authStatus", -1);
        set(SDK + "lib.base.manager.AuthManager", "cachedInfo", null);
        set(SDK + "lib.base.manager.AuthManager", "resultCache", new HashMap<>());
        set(SDK + "lib.base.manager.NetworkSwitch", "instance", null);
        // All three base path fields go back to null, one set per name.
        for (String field : new String[]{"basePath0", "basePath1", "basePath2"}) {
            set(SDK + "resource.ResourceManager", field, null);
        }
        set(SDK + "resource.ResourceManager", "initialized", false);
        for (String field : new String[]{"appId", "appKey", "authInfo", "operatorInfo"}) {
            set(SDK + "session.SessionInfo", field, null);
        }
        set(SDK + "session.SessionInfo", "loginState", -1);
        set(SDK + "session.SessionInfo", "preGetMobileResult", -1);
        // These two fields are emptied in place, so each keeps the same Map or Collection object
        // instead of being given a new one.
        clear(SDK + "report.ReportManager", "reportMap");
        clear(SDK + "report.ReportManager", "pendingLogs");
        set(SDK + "report.ReportManager", "currentReport", null);
        set(SDK + "report.ReportManager", "uploadScheduled", 0);
        set(SDK + "session.callback.AuthResultDispatcher", "listener", null);
        set(SDK + "lib.base.ui.WebViewActivity", "listener", null);
        set(SDK + "lib.base.ui.WebViewActivity", "activity", null);
        set(SDK + "lib.base.ui.QrCodeWebViewActivity", "listener", null);
        set(SDK + "http.IpResolver", "ip", null);
        set(SDK + "lib.app.utils.DebugUtil", "debugMode", false);
        // LocalBroadcastManager keeps one instance, with its receivers, for the process.
        set("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, not inherited ones, and
     * setAccessible lets private fields be read and written.
     */
    private static Field field(String type, String name) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The null target means a static field. Boxed values such as false, -1 and 0 are unboxed into
     * primitive fields.
     */
    private static void set(String type, String name, Object value) {
        try {
            field(type, name).set(null, value);
        } catch (Exception e) {
            // The message is the qualified field, e.g. "...lib.auth.CtAuth.instance", with the
            // reflection error as its cause.
            throw new IllegalStateException(type + "." + name, e);
        }
    }

    /**
     * A value that is not a Map is cast to Collection, so a null field or any other type throws
     * here and is wrapped below.
     */
    private static void clear(String type, String name) {
        try {
            Object value = field(type, name).get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        } catch (Exception e) {
            throw new IllegalStateException(type + "." + name, e);
        }
    }
}

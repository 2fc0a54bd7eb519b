package org.soldenor.learning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import signin.SignInServer;

/**
 * Plays the user of the app on the Robolectric device: opens the screens the app starts, presses
 * the buttons of their pages as the pages' scripts do, backs out, and prints what the pages are
 * told. The start and the SDK example build on it.
 */
public abstract class Player {
    protected Device device;
    protected SignInServer server;
    protected ActivityController<? extends Activity> screen;
    private int webSeen;

    /** Takes the options in front of the steps; returns the index of the first step. */
    protected int options(String[] args) throws Exception {
        device = new Device();
        server = new SignInServer().start(0, 0);
        String network = "mobile";
        int i = 0;
        for (; i < args.length && args[i].startsWith("--"); i++) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--network": network = value; i++; break;
                case "--package": server.packageVersion = value; i++; break;
                case "--bad-md5": server.badMd5 = true; break;
                case "--interval": server.updateInterval = Long.parseLong(value); i++; break;
                case "--protocol": server.protocol = value; i++; break;
                case "--route": server.route = true; break;
                case "--device": String[] d = value.split(":"); server.addDevice(server.number, d[0], d[1]); i++; break;
                default: option(args[i], value); i++; break;
            }
        }
        device.setNetwork(network);
        System.out.println("device: network " + network + ", sign-in stand-in at " + server.setting());
        return i;
    }

    /** An option of the program's own. */
    protected abstract void option(String name, String value) throws Exception;

    /** The screen that closed, and what the app got from it. */
    protected abstract void screenEnded();

    /** Opens the screen that the app started, if it started one. */
    protected boolean openStartedScreen() {
        device.await(Device::poolIdle, 5000);
        Intent next = device.nextStarted();
        if (next == null) {
            return false;
        }
        screen = device.show(next);
        System.out.println("screen opens: " + screen.get().getClass().getSimpleName());
        device.settle(3000);
        printWeb();
        return true;
    }

    protected void printWeb() {
        for (; webSeen < device.webLog.size(); webSeen++) {
            String url = device.webLog.get(webSeen);
            System.out.println(url.startsWith("javascript:") ? "page is told: " + url.substring(11) : "page loads: " + url);
            if (url.startsWith("http")) {
                System.out.println("page shows: " + get(url).replaceAll("<script.*?</script>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }
    }

    /** The user steps that every program takes; false for a step that isn't one. */
    protected boolean userStep(String arg) throws Exception {
        if (arg.startsWith("press:")) {
            press(arg.substring(6).split(":", -1));
        } else if (arg.equals("back")) {
            System.out.println("user backs out of " + screen.get().getClass().getSimpleName());
            screen.get().onBackPressed();
            afterScreen();
        } else if (arg.startsWith("wait:")) {
            device.await(() -> false, Long.parseLong(arg.substring(5)) * 1000);
            System.out.println("the device's clock goes on " + arg.substring(5) + " s");
        } else if (arg.startsWith("network:")) {
            device.changeNetwork(arg.substring(8));
            System.out.println("network changed to " + arg.substring(8));
            printWeb();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Presses a page's button as the page's script does. On the login pages that calls the
     * JavaScript interface with the values given (a one-tap login takes the access code the page
     * was handed); on the service's pages, the button of that id sends its request and reports.
     */
    private void press(String[] parts) throws Exception {
        WebView web = Device.webViewOf(screen.get());
        Object bridge = shadowOf(web).getJavascriptInterface("ctAuth");
        Method method = null;
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(parts[0])) {
                method = candidate;
            }
        }
        // A value that the press doesn't give is the access code the page was handed.
        String handed = method != null && method.getParameterCount() >= parts.length ? handedAccessCode(web) : "";
        System.out.println("user presses " + String.join(":", parts));
        if (method == null) {
            String page = get(shadowOf(web).getLastLoadedUrl());
            Matcher button = Pattern.compile("id=\"" + parts[0] + "\"[^>]*data-(action|result)=\"([^\"]*)\"").matcher(page);
            if (!button.find()) {
                System.out.println("the page has no such button");
                return;
            }
            String value = button.group(2).replace("&quot;", "\"");
            bridge.getClass().getMethod("callBack", String.class).invoke(bridge, button.group(1).equals("action") ? post(value) : value);
        } else {
            Object[] values = new Object[method.getParameterCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = i + 1 < parts.length ? parts[i + 1] : handed;
            }
            Object result = method.invoke(bridge, values);
            if (result != null) {
                System.out.println("page gets: " + result);
            }
        }
        device.settle(3000);
        printWeb();
        for (String phone : server.smsCodes.keySet()) {
            System.out.println("SMS to " + phone + ": " + server.smsCodes.get(phone));
        }
        afterScreen();
    }

    private void afterScreen() {
        device.settle(2000);
        if (screen.get().isFinishing()) {
            System.out.println("screen closes: " + screen.get().getClass().getSimpleName());
        }
        screenEnded();
    }

    /**
     * The access code that the page of the screen now open was last handed; "" for a page that
     * was never told the number. As a user waits for the number to show, this waits until the page
     * is told, for as long as the SDK's switch (3 s) and its request (5 s) may take on the device's
     * clock.
     */
    private String handedAccessCode(WebView web) throws Exception {
        long end = SystemClock.uptimeMillis() + 8000;
        device.await(() -> toldNumber(web) != null || SystemClock.uptimeMillis() >= end, 60000);
        printWeb();
        String told = toldNumber(web);
        return told == null ? "" : new JSONObject(told).optString("accessCode");
    }

    /** What the page was last told with callBackGetMobileNum, or null. */
    private String toldNumber(WebView web) {
        List<String> urls = device.webLogOf(web);
        for (int i = urls.size() - 1; i >= 0; i--) {
            String url = urls.get(i);
            if (url.contains("callBackGetMobileNum('")) {
                return url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
            }
        }
        return null;
    }

    private static String get(String url) {
        return request(url, null);
    }

    private static String post(String url) {
        return request(url, "");
    }

    private static String request(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }
}

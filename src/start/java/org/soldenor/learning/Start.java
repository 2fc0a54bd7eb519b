package org.soldenor.learning;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.lang.reflect.Method;

import cn.com.chinatelecom.account.lib.base.manager.AuthResultHandler;
import cn.com.chinatelecom.account.resource.SpUtils;
import io.flutter.embedding.engine.dart.DartExecutor;
import signin.SignInServer;

/**
 * The start: launches MainActivity on the Robolectric device, with the sign-in stand-in on
 * loopback, and plays Dart and the user. Arguments, in order:
 *   METHOD                  a call on "app/utility" (tianYiLogin, hideSplashScreen, vibrate, ...)
 *   deeplink:METHOD         a call on "zzy/flutter_deeplink" (startWork, ...)
 *   link:URL                a link opened through LinkClickActivity (before the launch: a cold start)
 *   press:NAME[:ARG...]     presses a login page's button: calls its JavaScript interface
 *   back                    backs out of the screen that shows
 *   network:MODE            the device's network changes (mobile, wifi, wifi-nodata, offline)
 *   relaunch                the app's process ends and the launcher starts it again
 *   --network MODE, --package VERSION, --bad-md5, --bundle-check VALUE (k_s_t stored before the launch)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Launcher.run(Start.class, args);
    }

    private Device device;
    private SignInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<?> screen;

    @Test
    public void run() throws Exception {
        String[] args = Launcher.args();
        device = new Device();
        server = new SignInServer().start(0, 0);
        String network = "mobile";
        String pendingLink = null;
        int first = 0;
        for (; first < args.length && args[first].startsWith("--"); first += 2) {
            String value = first + 1 < args.length ? args[first + 1] : "";
            switch (args[first]) {
                case "--network": network = value; break;
                case "--package": server.packageVersion = value; break;
                case "--bundle-check": SpUtils.putString(device.app, "k_s_t", value); break;
                case "--bad-md5": server.badMd5 = true; first--; break;
                default: throw new IllegalArgumentException(args[first]);
            }
        }
        device.setNetwork(network);
        System.out.println("device: network " + network + ", sign-in stand-in at " + server.setting());
        for (int i = first; i < args.length && args[i].startsWith("link:"); i++, first++) {
            pendingLink = args[i].substring(5);
        }
        launch(pendingLink);
        for (int i = first; i < args.length; i++) {
            step(args[i]);
        }
        server.stop();
    }

    private void launch(String link) {
        if (link != null) {
            System.out.println("link " + link + ": opened by the system");
            openLink(link);
        } else {
            main = device.launch();
        }
        device.settle(10000);
        MainActivity activity = main.get();
        System.out.println("launched: " + activity.getClass().getSimpleName() + ", splash " + (splashShown() ? "shown" : "not shown"));
        System.out.println("login pages: k_s_t=" + SpUtils.getString(device.app, "k_s_t", "")
                + ", service asked for packages: " + server.requests.stream().filter(r -> "resourceUpdate".equals(r.optString("api"))).count()
                + ", unpacked: " + SpUtils.getString(device.app, "key_u_ctres_info_370", "none"));
        System.out.println("login page: " + new AuthResultHandler(activity).getCachedValue());
    }

    /** Opens a link as the system does: LinkClickActivity takes it and restarts the app with it. */
    private void openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setPackage(device.app.getPackageName());
        Intent resolved = new Intent(view).setClassName(device.app, device.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        device.show(resolved);
        Intent restart = device.nextStarted();
        System.out.println("LinkClickActivity restarts " + restart.getComponent().getShortClassName() + " with " + restart.getData());
        if (main == null) {
            main = org.robolectric.Robolectric.buildActivity(MainActivity.class, restart).setup();
        } else {
            main.newIntent(restart);
        }
        device.settle(2000);
        printDart();
    }

    private int dartSeen;

    private void printDart() {
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        for (; dartSeen < dart.received.size(); dartSeen++) {
            System.out.println("Dart received: " + dart.received.get(dartSeen));
        }
    }

    private boolean splashShown() {
        ViewGroup content = main.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return true;
            }
        }
        return false;
    }

    private DartExecutor.Reply pending;
    private String pendingName;

    private void step(String arg) throws Exception {
        if (arg.startsWith("link:")) {
            openLink(arg.substring(5));
        } else if (arg.startsWith("press:")) {
            press(arg.substring(6).split(":"));
        } else if (arg.equals("back")) {
            System.out.println("user backs out of " + screen.get().getClass().getSimpleName());
            screen.get().onBackPressed();
            afterScreen();
        } else if (arg.startsWith("network:")) {
            device.changeNetwork(arg.substring(8));
            System.out.println("network changed to " + arg.substring(8));
            printWeb();
        } else if (arg.equals("relaunch")) {
            System.out.println("the app's process ends; the launcher starts it again");
            main.pause().stop().destroy();
            ProcessRestart.run();
            main = null;
            launch(null);
        } else {
            call(arg.startsWith("deeplink:") ? "zzy/flutter_deeplink" : "app/utility", arg.replace("deeplink:", ""));
        }
    }

    private void call(String channel, String method) {
        Vibrator vibrator = device.app.getSystemService(Vibrator.class);
        DartExecutor.Reply reply = main.get().getFlutterEngine().getDartExecutor().call(channel, method, null);
        device.settle(3000);
        if (reply.text == null) {
            Intent next = device.nextStarted();
            System.out.println(channel + " " + method + " -> " + (next == null ? "(no reply)" : "(waiting)"));
            if (next != null) {
                pending = reply;
                pendingName = channel + " " + method;
                device.await(() -> Device.poolIdle(), 5000);
                screen = device.show(next);
                System.out.println("screen opens: " + screen.get().getClass().getSimpleName());
                device.settle(3000);
                printWeb();
            }
        } else {
            System.out.println(channel + " " + method + " -> " + reply.text);
        }
        if (shadowOf(vibrator).isVibrating()) {
            System.out.println("vibrator: on for " + shadowOf(vibrator).getMilliseconds() + " ms");
            ShadowVibrator.reset();
        }
        System.out.println("splash " + (splashShown() ? "shown" : "not shown"));
        printDart();
    }

    private int webSeen;

    private void printWeb() {
        for (; webSeen < device.webLog.size(); webSeen++) {
            String url = device.webLog.get(webSeen);
            System.out.println(url.startsWith("javascript:") ? "page is told: " + url.substring(11) : "page loads: " + url);
        }
    }

    /**
     * Presses a page's button: calls the JavaScript interface as the page's script does, with the
     * values given; a one-tap login takes the access code the page was handed.
     */
    private void press(String[] parts) throws Exception {
        Object bridge = shadowOf(Device.webViewOf(screen.get())).getJavascriptInterface("ctAuth");
        Method method = null;
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(parts[0])) {
                method = candidate;
            }
        }
        Object[] values = new Object[method.getParameterCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 1 < parts.length ? parts[i + 1] : handedAccessCode();
        }
        System.out.println("user presses " + String.join(":", parts));
        Object result = method.invoke(bridge, values);
        if (result != null) {
            System.out.println("page gets: " + result);
        }
        device.settle(3000);
        printWeb();
        for (String phone : server.smsCodes.keySet()) {
            System.out.println("SMS to " + phone + ": " + server.smsCodes.get(phone));
        }
        afterScreen();
    }

    /** The access code the page was last handed by the screen. */
    private String handedAccessCode() throws Exception {
        for (int i = device.webLog.size() - 1; i >= 0; i--) {
            String url = device.webLog.get(i);
            if (url.contains("callBackGetMobileNum('")) {
                String json = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
                return new org.json.JSONObject(json).optString("accessCode");
            }
        }
        return "";
    }

    private void afterScreen() {
        device.settle(2000);
        if (screen.get().isFinishing()) {
            System.out.println("screen closes: " + screen.get().getClass().getSimpleName());
        }
        if (pending != null && pending.text != null) {
            System.out.println(pendingName + " -> " + pending.text);
            pending = null;
        }
    }
}

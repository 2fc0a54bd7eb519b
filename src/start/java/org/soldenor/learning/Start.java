package org.soldenor.learning;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;


import cn.com.chinatelecom.account.lib.base.manager.AuthResultHandler;
import cn.com.chinatelecom.account.resource.SpUtils;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The start: launches MainActivity on the Robolectric device, with the sign-in stand-in on
 * loopback, and plays Dart and the user. Arguments, in order:
 *   METHOD                  a call on "app/utility" (tianYiLogin, hideSplashScreen, vibrate, ...)
 *   deeplink:METHOD         a call on "zzy/flutter_deeplink" (startWork, ...)
 *   link:URL                a link opened through LinkClickActivity (before the launch: a cold start)
 *   press:NAME[:ARG...]     presses a login page's button: calls its JavaScript interface
 *   back                    backs out of the screen that shows
 *   network:MODE            the device's network changes (mobile, wifi, wifi-nodata, offline)
 *   wait:SECONDS            the device's clock goes on
 *   relaunch                the app's process ends and the launcher starts it again
 *   bundle-check:VALUE      stores the bundle check result "k_s_t" (v3.7.0:1 is a failed one)
 *   offer:VERSION           the sign-in service offers that page package from now on
 *   edit-page:NAME          changes a page of the unpacked package on disk
 *   --network MODE, --package VERSION (offered at the launch), --bad-md5, --interval SECONDS
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceNetwork.class)
public class Start extends Player {

    public static void main(String[] args) {
        Launcher.run(Start.class, args);
    }

    private ActivityController<MainActivity> main;
    private DartExecutor.Reply pending;
    private String pendingName;

    @Test
    public void run() throws Exception {
        String[] args = Launcher.args();
        int first = options(args);
        String pendingLink = null;
        for (; first < args.length && args[first].startsWith("link:"); first++) {
            pendingLink = args[first].substring(5);
        }
        launch(pendingLink);
        for (int i = first; i < args.length; i++) {
            step(args[i]);
        }
        server.stop();
    }

    @Override
    protected void option(String name, String value) {
        throw new IllegalArgumentException(name);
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
                + ", unpacked: " + unpacked());
        System.out.println("files: zip " + list("eAccount/zip") + ", h5 " + list("eAccount/h5"));
        System.out.println("login page: " + new AuthResultHandler(activity).getLoginPageUrl());
    }

    private String unpacked() {
        String info = SpUtils.getString(device.app, "key_u_ctres_info_370", "");
        if (info.isEmpty()) {
            return "none";
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(info);
            return json.optString("versionCode_new_370") + " at " + json.optString("unZipPath_370");
        } catch (org.json.JSONException e) {
            return info;
        }
    }

    private String list(String dir) {
        String[] names = new java.io.File(device.app.getFilesDir(), dir).list();
        java.util.Arrays.sort(names == null ? new String[0] : names);
        return names == null ? "[]" : java.util.Arrays.toString(names);
    }

    /** Opens a link as the system does: LinkClickActivity takes it and restarts the app with it. */
    private void openLink(String link) {
        Intent restart = device.openLink(link);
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

    private void step(String arg) throws Exception {
        if (userStep(arg)) {
            return;
        }
        if (arg.startsWith("link:")) {
            openLink(arg.substring(5));
        } else if (arg.startsWith("bundle-check:")) {
            SpUtils.putString(device.app, "k_s_t", arg.substring(13));
            System.out.println("stored bundle check k_s_t=" + arg.substring(13));
        } else if (arg.startsWith("offer:")) {
            server.packageVersion = arg.substring(6);
            System.out.println("the sign-in service now offers page package " + server.packageVersion);
        } else if (arg.startsWith("edit-page:")) {
            String dir = new org.json.JSONObject(SpUtils.getString(device.app, "key_u_ctres_info_370", "{}")).optString("unZipPath_370");
            java.nio.file.Files.write(new java.io.File(dir, arg.substring(10)).toPath(), "<!-- changed -->".getBytes(), java.nio.file.StandardOpenOption.APPEND);
            System.out.println("changed on disk: " + dir + arg.substring(10));
        } else if (arg.equals("relaunch")) {
            System.out.println("the app's process ends; the launcher starts it again");
            main.pause().stop().destroy();
            ProcessRestart.run();
            main = null;
            dartSeen = 0;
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
            pending = reply;
            pendingName = channel + " " + method;
            System.out.println(pendingName + " -> " + (openStartedScreen() ? "(waiting)" : "(no reply)"));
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

    @Override
    protected void screenEnded() {
        if (pending != null && pending.text != null) {
            System.out.println(pendingName + " -> " + pending.text);
            pending = null;
        }
    }
}

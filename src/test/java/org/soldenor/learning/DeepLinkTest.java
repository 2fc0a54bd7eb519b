/*
 * Checks how links reach Dart on the zzy/flutter_deeplink channel. A link that cold-starts
 * MainActivity is held until Dart calls startWork, then delivered once as universalLink. A link
 * sent to a running activity through newIntent goes out at once as particularLink. A plain launch
 * sends nothing. DartExecutor.received records each message to Dart, so its contents and size show
 * both what was sent and that nothing repeats.
 */
package org.soldenor.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

public class DeepLinkTest extends AppTest {

    @Test
    public void aColdStartLinkReachesDartOnceAtStartWork() {
        // openLink returns the restart intent from LinkClickActivity; it must target MainActivity,
        // and building the activity from it is the cold start.
        Intent restart = device.openLink("https://learn.example/course/7");
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class, restart).setup().get().getFlutterEngine().getDartExecutor();
        assertTrue(dart.received.isEmpty());
        // The first startWork answers "success null" and releases the held link; the second
        // startWork must add nothing, so received ends with one entry.
        assertEquals("success null", dart.call("zzy/flutter_deeplink", "startWork", null).text);
        dart.call("zzy/flutter_deeplink", "startWork", null);
        assertEquals(List.of("zzy/flutter_deeplink universalLink https://learn.example/course/7"), dart.received);
    }

    @Test
    public void aLinkToTheRunningAppReachesDartAtOnce() {
        ActivityController<MainActivity> main = device.launch();
        main.newIntent(device.openLink("soldenor://course/8"));
        DartExecutor dart = main.get().getFlutterEngine().getDartExecutor();
        assertEquals(List.of("zzy/flutter_deeplink particularLink soldenor://course/8"), dart.received);
        // A startWork after an immediate delivery must not send the link again.
        dart.call("zzy/flutter_deeplink", "startWork", null);
        assertEquals(1, dart.received.size());
    }

    @Test
    public void aLaunchWithoutALinkSendsNothing() {
        DartExecutor dart = device.launch().get().getFlutterEngine().getDartExecutor();
        assertEquals("success null", dart.call("zzy/flutter_deeplink", "startWork", null).text);
        assertTrue(dart.received.isEmpty());
    }
}

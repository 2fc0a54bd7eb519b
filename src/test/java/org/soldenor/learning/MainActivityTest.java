/*
 * Tests MainActivity on the Robolectric device through the Dart channels of its Flutter engine:
 * splash hiding, vibration, replies to unknown methods, and CtAuth.init's argument checks. Each
 * test launches its own activity through the device from AppTest. The tests read each reply as
 * text, e.g. "success null" or "not implemented".
 */
package org.soldenor.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import cn.com.chinatelecom.account.lib.auth.CtAuth;
import io.flutter.embedding.engine.dart.DartExecutor;

public class MainActivityTest extends AppTest {

    /**
     * Counts the ImageView children directly under the content view; while the splash shows, it
     * counts as one.
     */
    private int splashViews(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            count += content.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void splashShowsUntilDartHidesItOnce() {
        MainActivity activity = device.launch().get();
        assertEquals(1, splashViews(activity));
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        assertEquals("success null", dart.call("app/utility", "hideSplashScreen", null).text);
        assertEquals(0, splashViews(activity));
        // A second hide still succeeds and the count stays at 0, so hiding twice does no harm.
        assertEquals("success null", dart.call("app/utility", "hideSplashScreen", null).text);
        assertEquals(0, splashViews(activity));
    }

    @Test
    public void vibrateRunsTheVibratorForOneSecond() {
        MainActivity activity = device.launch().get();
        assertEquals("success null", activity.getFlutterEngine().getDartExecutor().call("app/utility", "vibrate", null).text);
        Vibrator vibrator = device.app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shadow reports the duration of the last vibration, here 1000 ms.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void unknownMethodsAreNotImplementedOnEitherChannel() {
        DartExecutor dart = device.launch().get().getFlutterEngine().getDartExecutor();
        // An unknown method on "app/utility" gets the not-implemented reply rather than an error.
        assertEquals("not implemented", dart.call("app/utility", "noSuchMethod", null).text);
        // the registrant registered the deep-link plugin on the same engine
        assertEquals("not implemented", dart.call("zzy/flutter_deeplink", "noSuchMethod", null).text);
    }

    @Test
    public void initRejectsMissingArguments() {
        CtAuth auth = CtAuth.getInstance();
        // Each null argument on its own must throw, whichever position it is in.
        assertThrows(IllegalArgumentException.class, () -> auth.init(null, "id", "secret"));
        assertThrows(IllegalArgumentException.class, () -> auth.init(device.app, null, "secret"));
        assertThrows(IllegalArgumentException.class, () -> auth.init(device.app, "id", null));
    }
}

// Stand-in for Flutter's engine (io.flutter): what an old-style plugin is handed at registration.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Activity activity();

        Registrar addNewIntentListener(NewIntentListener listener);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}

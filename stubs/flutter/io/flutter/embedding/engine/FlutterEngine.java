// Stand-in for Flutter's engine (io.flutter): holds Dart's side and the activity it shows in.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList<>();
    private Activity activity;

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Activity getActivity() {
        return activity;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
    }

    public void addNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    /** Hands a new intent of the activity to each listener. */
    public void onNewIntent(Intent intent) {
        for (PluginRegistry.NewIntentListener listener : new ArrayList<>(newIntentListeners)) {
            listener.onNewIntent(intent);
        }
    }
}

// Stand-in for Flutter's engine (io.flutter): hands old-style plugins a Registrar on an engine.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry {
    private final FlutterEngine engine;

    public ShimPluginRegistry(FlutterEngine engine) {
        this.engine = engine;
    }

    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        return new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return engine.getDartExecutor().getBinaryMessenger();
            }

            @Override
            public Activity activity() {
                return engine.getActivity();
            }

            @Override
            public PluginRegistry.Registrar addNewIntentListener(PluginRegistry.NewIntentListener listener) {
                engine.addNewIntentListener(listener);
                return this;
            }
        };
    }
}

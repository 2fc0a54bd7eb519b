package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins with the engine that MainActivity configures.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        com.fenbemex.flutter_deeplink.FlutterDeeplinkPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.fenbemex.flutter_deeplink.FlutterDeeplinkPlugin"));
    }
}

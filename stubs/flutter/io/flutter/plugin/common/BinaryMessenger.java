// Stand-in for Flutter's engine (io.flutter): the link between the app's channels and Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers the platform side of a channel, or removes it with null. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the platform to Dart. */
    void invokeMethod(String channel, String method, Object arguments);
}

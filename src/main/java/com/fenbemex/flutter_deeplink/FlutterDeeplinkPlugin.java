/*
 * Passes deep links to Dart over the "zzy/flutter_deeplink" channel once LinkClickActivity has
 * marked them on the relaunch intent. registerWith builds one instance that both handles method
 * calls and listens for new intents. A "startWork" call from Dart checks the activity's current
 * intent, and onNewIntent checks each later one. Each link found is sent as "universalLink" when
 * it is a network URL, or as "particularLink" otherwise.
 */
package com.fenbemex.flutter_deeplink;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterDeeplinkPlugin implements MethodChannel.MethodCallHandler, PluginRegistry.NewIntentListener {
  private static final String METHOD_ONPARTICULARLINK = "particularLink";
  private static final String METHOD_ONUNIVERSALLINK = "universalLink";
  private static final String METHOD_STARTWORK = "startWork";

  private final PluginRegistry.Registrar registrar;
  private final MethodChannel channel;

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "zzy/flutter_deeplink");

    FlutterDeeplinkPlugin instance = new FlutterDeeplinkPlugin(registrar, channel);
    registrar.addNewIntentListener(instance);
    channel.setMethodCallHandler(instance);
  }

  public FlutterDeeplinkPlugin(PluginRegistry.Registrar registrar, MethodChannel channel) {
    this.registrar = registrar;
    this.channel = channel;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // startWork lets Dart fetch the launch link once its handler is ready; it is answered with
    // null whether or not a link was found.
    if (METHOD_STARTWORK.equals(call.method)) {
      if (registrar.activity() != null){
        final Intent intent = registrar.activity().getIntent();
        handleLinkClickedFromIntent(intent);
      }
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private boolean handleLinkClickedFromIntent(Intent intent) {
    final Uri click = LinkClickActivity.extraClick(intent);
    if (click != null) {
        if (URLUtil.isNetworkUrl(click.toString())) {
            channel.invokeMethod(METHOD_ONUNIVERSALLINK, click.toString());
        } else {
            channel.invokeMethod(METHOD_ONPARTICULARLINK, click.toString());
        }
        return true;
    }
    return false;
  }

  @Override
  public boolean onNewIntent(Intent intent) {
    final boolean handled = handleLinkClickedFromIntent(intent);
    // Only a handled intent replaces the activity's intent, with its mark already cleared, so a
    // later startWork will not report it again.
    if (handled && registrar.activity() != null) {
        registrar.activity().setIntent(intent);
        return true;
    }
    return false;
  }
}

/*
 * Flutter host activity that shows a full-screen launch image over the Flutter view until Dart
 * asks to hide it, and answers calls on the "app/utility" channel. onCreate sets up CtAuth and
 * then adds the splash image. configureFlutterEngine registers the plugins and a handler for
 * "tianYiLogin", "hideSplashScreen" and "vibrate". Login outcomes arrive through CtAuth callbacks
 * and are posted to the UI thread before Dart is answered: the access token on success, or an
 * error code and message on failure. launchView is shared by createSplashScreenView and the hide
 * handler.
 */
package org.soldenor.learning;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    private static final String CHANNEL_NAME = "app/utility";

    /**
     * Full-screen splash image; it is non-null only while it is shown.
     */
    private ImageView launchView;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Kept for the anonymous listener and Runnable classes, where this refers to those objects
        // rather than the activity.
        final MainActivity activity = this;
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME)
                .setMethodCallHandler((call, result) -> {
            if (call.method.equals("tianYiLogin")) {
                // The Dart result stays pending until onSuccess or onFail answers it, each time
                // from the UI thread.
                CtAuth.getInstance().openAuthActivity(activity, new AuthResultListener() {
                    @Override
                    public void onSuccess(AuthResultModel authResultModel) {
                        Log.i("MainActivity", "onSuccess: " + authResultModel.result);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    result.success(authResultModel.accessToken);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(AuthResultModel authResultModel) {
                        Log.i("MainActivity", "onFail: " + authResultModel.toString());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    // The numeric result code n is sent as the string
                                    // String.valueOf(n), with the message as error details.
                                    result.error(String.valueOf(authResultModel.result), authResultModel.msg, null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCustomDeal(int code, String msg) {
                        Log.i("MainActivity", "onSuccess: " + code);
                        Log.i("MainActivity", "onSuccess: " + msg);
                    }

                });
            } else if(call.method.equals("hideSplashScreen")){
                // After removal, or if no splash was created, launchView is null, so repeated
                // hideSplashScreen calls remove nothing; each call is answered.
                if(this.launchView != null){
                    ((ViewGroup) this.launchView.getParent()).removeView(this.launchView);
                    this.launchView = null;
                }
                result.success(null);
            } else if (call.method.equals("vibrate")) {
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 1000 ms. vibrate returns at once, so Dart is answered without
                // waiting for the vibration to end.
                vibrator.vibrate(1000);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        CtAuth.getInstance().init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");

        // Runs after super.onCreate, so addContentView places the image on top of the Flutter view
        // already set as content.
        this.createSplashScreenView();
    }

    protected void createSplashScreenView(){
        this.launchView = new ImageView(this);
        this.launchView.setImageResource(R.drawable.launch);
        this.launchView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // MATCH_PARENT in both directions with CENTER_CROP fills the window, cropping the image to
        // keep its aspect ratio.
        this.addContentView(this.launchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

/*
 * Relays a "mobile number ready" broadcast to a WebView page. onReceive posts a GetMobileRunnable
 * to the main thread. That runnable reads the cached access code from AuthManager, builds a JSON
 * object and calls the page's preGetMobileUtil.callBackGetMobileNum function. The WebView and
 * Activity are held through weak references that the receiver shares with every runnable it posts,
 * so a destroyed page is skipped rather than kept alive.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeInfo;

/**
 * 取号完成的消息通知
 */
public class CanGetmobileReceiver extends BroadcastReceiver {

    private WeakReference<WebView> webViewRef;
    private WeakReference<Activity> activityRef;

    public CanGetmobileReceiver(WebView webView, Activity activity) {
        this.webViewRef = new WeakReference<>(webView);
        this.activityRef = new WeakReference<>(activity);
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (handler != null) {
                // WebView calls must run on the UI thread, so the work is posted to the main
                // looper instead of running on the broadcast thread.
                handler.post(new GetMobileRunnable(webViewRef, activityRef));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    private static final class GetMobileRunnable implements Runnable {

        private final WeakReference<WebView> webViewRef;
        private final WeakReference<Activity> activityRef;

        public GetMobileRunnable(WeakReference<WebView> webViewRef, WeakReference<Activity> activityRef) {
            this.webViewRef = webViewRef;
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            /**
             * 页面销毁处理
             */
            if (webViewRef != null && activityRef != null) {
                WebView webView = webViewRef.get();
                Activity activity = activityRef.get();
                // When nothing is cached, the object stays empty, so the page is still called,
                // with "{}" and no result field.
                AccessCodeInfo accessCodeInfo = AuthManager.getCachedInfo();
                JSONObject jsonObject = new JSONObject();
                if (accessCodeInfo != null) {
                    try {
                        jsonObject.put("result", 0);
                        jsonObject.put("accessCode", accessCodeInfo.accessCode);
                        jsonObject.put("accessCodeVaildTime", accessCodeInfo.detail);
                        jsonObject.put("encryptMobile", accessCodeInfo.data);
                        jsonObject.put("accessOperator", accessCodeInfo.extra);
                        jsonObject.put("accessCodeCreateTime", accessCodeInfo.timestamp);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // Both references must still resolve. If either page object was collected, the
                // result is dropped without any callback.
                if (webView != null && activity != null) {
                    try {
                        webView.loadUrl("javascript:preGetMobileUtil.callBackGetMobileNum('" + jsonObject.toString() + "')");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}

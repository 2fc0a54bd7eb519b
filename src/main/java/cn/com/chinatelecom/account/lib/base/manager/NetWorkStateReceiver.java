/*
 * Watches connectivity broadcasts and tells the login page in a WebView whether it can log in
 * automatically over mobile data. onReceive reads the network type from NetworkUtils and decides
 * canAutoLogin from the broadcast's NetworkInfo and the mobile-data setting. It then posts a
 * NetworkStateRunnable to the main thread. The runnable builds a JSON object with NetworkType and
 * canAutoLogin and calls the callBackNetWorkStatus function of whichever page object matches the
 * WebView's current URL. The page and activity are held weakly, so callbacks stop once either one
 * is collected.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;

/**
 * Description: 监听网络变化的回调，并对页面中的相应操做进行回调
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    /**
     * Bound to the main looper so that posted runnables touch the WebView on the UI thread;
     * onReceive recreates it if it is null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef;
    /**
     * Stays null after the no-argument constructor, and onReceive then posts nothing because every
     * branch needs both references.
     */
    public WeakReference<WebView> webViewRef = null;

    public NetWorkStateReceiver(WebView webView, Activity activity) {
        this.webViewRef = new WeakReference<>(webView);
        this.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * 判断 移动网络 是否已经连接
     */
    public boolean isMobileConnected(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            String state;
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The NetworkInfo comes from the broadcast extras under EXTRA_NETWORK_INFO. A
                    // missing bundle, info or state ends in false.
                    NetworkInfo networkInfo = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null && networkInfo.getState() != null) {
                        state = networkInfo.getState().name();
                        if (!TextUtils.isEmpty(state) && "CONNECTED".equals(state)) {              //已连接且为移动网络
                            // A connected Wi-Fi network returns false here, so only a connected
                            // mobile network counts.
                            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Both branches run the same steps. True is posted when the intent reports a connected
        // mobile network, and false when mobile data is switched off; nothing is posted when the
        // network type is empty. For example, a Wi-Fi connect with mobile data enabled posts
        // nothing, while the same event with mobile data disabled posts canAutoLogin false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {  //低于5.0的版本
            if (handler != null && context != null) {
                String networkType = NetworkUtils.getNetworkType(context);
                if (isMobileConnected(intent) && webViewRef != null && activityRef != null && !TextUtils.isEmpty(networkType)) {
                    handler.post(new NetworkStateRunnable(webViewRef, activityRef, true, networkType));
                } else if (webViewRef != null && activityRef != null && !NetworkUtils.isMobileDataEnabled(context) && !TextUtils.isEmpty(networkType)) {
                    handler.post(new NetworkStateRunnable(webViewRef, activityRef, false, networkType));
                }
            }
        } else {                                                       //5.0及以上的版本
            if (handler != null && context != null) {
                String networkType = NetworkUtils.getNetworkType(context);
                if (isMobileConnected(intent) && webViewRef != null && activityRef != null && !TextUtils.isEmpty(networkType)) {
                    handler.post(new NetworkStateRunnable(webViewRef, activityRef, true, networkType));
                } else if (webViewRef != null && activityRef != null && !NetworkUtils.isMobileDataEnabled(context) && !TextUtils.isEmpty(networkType)) {
                    handler.post(new NetworkStateRunnable(webViewRef, activityRef, false, networkType));
                }
            }
        }
    }

    private static final class NetworkStateRunnable implements Runnable {
        private final WeakReference<WebView> webViewRef;
        private final WeakReference<Activity> activityRef;
        /**
         * Sent to the page as canAutoLogin. It is true only when the receiver saw a connected
         * mobile network.
         */
        boolean canAutoLogin = true;//是否可自动登录
        private String networkType;//当前网络类型

        public NetworkStateRunnable(WeakReference<WebView> webViewRef, WeakReference<Activity> activityRef, boolean canAutoLogin, String networkType) {
            this.webViewRef = webViewRef;
            this.canAutoLogin = canAutoLogin;
            this.networkType = networkType;
            this.activityRef = activityRef;
        }

        @Override
        public void run() {
            /**
             * 页面销毁处理
             */
            if (webViewRef != null && activityRef != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("NetworkType", networkType);
                    jsonObject.put("canAutoLogin", canAutoLogin);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    WebView webView = webViewRef.get();
                    Activity activity = activityRef.get();
                    if (webView != null && activity != null) {
                        String url = webView.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if (url.contains("/sms_login.html")) {
                                if (webView != null) {
                                    webView.loadUrl("javascript:sms_login.callBackNetWorkStatus('" + jsonObject.toString() + "')");
                                }
                            }
                            if (url.contains("/login.html")) {
                                if (webView != null) {
                                    webView.loadUrl("javascript:commLogin.callBackNetWorkStatus('" + jsonObject.toString() + "')");
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * A receiver built here has null references, so its onReceive posts nothing.
     */
    public NetWorkStateReceiver() {
    }
}

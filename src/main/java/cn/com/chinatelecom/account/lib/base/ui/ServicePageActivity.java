package cn.com.chinatelecom.account.lib.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.chinatelecom.account.lib.app.helper.listener.CtListener;

import org.json.JSONObject;

/**
 * A WebView screen on a page of the sign-in service. The page reports its outcome through the
 * JavaScript interface "ctAuth", which hands it to the screen's listener.
 */
abstract class ServicePageActivity extends Activity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = showWebView(this, new WebViewClient(), new JsBridge());
        webView.loadUrl(pageUrl());
    }

    /**
     * Shows a WebView with JavaScript that the client watches and whose pages reach the bridge as
     * "ctAuth".
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    static WebView showWebView(Activity activity, WebViewClient client, Object bridge) {
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(bridge, "ctAuth");
        return webView;
    }

    protected abstract String pageUrl();

    protected abstract CtListener listener();

    public class JsBridge {
        @JavascriptInterface
        public void callBack(String result) {
            CtListener listener = listener();
            if (listener == null) {
                return;
            }
            try {
                listener.onCallBack(new JSONObject(result));
            } catch (Exception e) {
                listener.onCallBack(null);
            }
        }
    }
}

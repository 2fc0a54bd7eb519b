/*
 * Opens the service's account page for the appId and accessToken extras and reports back through
 * the shared static listener. The running instance is kept in a static field for getActivity. That
 * field is set before super.onCreate and cleared only while it still holds this instance.
 */
package cn.com.chinatelecom.account.lib.base.ui;

import android.os.Bundle;

import cn.com.chinatelecom.account.http.HttpHelper;
import cn.com.chinatelecom.account.lib.app.helper.listener.CtListener;
import cn.com.chinatelecom.account.lib.base.utils.Helper;

import java.net.URLEncoder;

/**
 * "My page": the service's account page for the access token.
 */
public class WebViewActivity extends ServicePageActivity {
    public static CtListener listener;
    private static WebViewActivity activity;

    public static WebViewActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which loads the page, so getActivity already returns this
        // instance during the load.
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may have replaced the field already; only this instance's own reference
        // is cleared.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected String pageUrl() {
        String appId = getIntent().getStringExtra("thirdAppId");
        // The https address includes the appId, but the http address does not.
        String host = "https".equals(HttpHelper.getProtocol(this)) ? Helper.getHttpsHost(appId) : Helper.getHttpHost();
        try {
            return host + "myPage?appId=" + URLEncoder.encode(appId, "UTF-8")
                    + "&accessToken=" + URLEncoder.encode(getIntent().getStringExtra("accessToken"), "UTF-8");
        } catch (Exception e) {
            // If encoding fails, for example when a missing extra makes URLEncoder.encode throw,
            // the page loads with no query parameters.
            return host + "myPage";
        }
    }

    @Override
    protected CtListener listener() {
        return listener;
    }
}

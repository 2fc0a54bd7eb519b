package org.soldenor.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.ui.WebViewActivity;

public class ServicePagesTest extends AppTest {
    private final List<JSONObject> heard = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private static String fetch(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void myPageShowsTheTokensAccountAndCloses() throws Exception {
        String token = tokenFromLogin();
        CtAuth.getInstance().openMyPageActivity(host, token, heard::add);
        Activity page = device.show(device.nextStarted()).get();
        String url = shadowOf(Device.webViewOf(page)).getLastLoadedUrl();
        assertTrue(url.endsWith("/myPage?appId=YOUR_APP_ID&accessToken=" + token));
        assertTrue(fetch(url, "GET").contains("我的账号：18912345678"));
        assertEquals(page, WebViewActivity.getActivity());
        CtAuth.getInstance().closeWebViewActivity();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyTokenOpensNoPage() {
        CtAuth.getInstance().init(device.app, "YOUR_APP_ID", "YOUR_APP_SECRET");
        CtAuth.getInstance().openMyPageActivity(host, "", heard::add);
        CtAuth.getInstance().openQrCodeLoginActivity(host, "", "qr", heard::add);
        assertEquals(2, heard.size());
        assertNull(heard.get(0));
        assertNull(device.nextStarted());
    }

    @Test
    public void confirmingTheQrCodeLogsItsSessionIn() throws Exception {
        String token = tokenFromLogin();
        CtAuth.getInstance().openQrCodeLoginActivity(host, token, "qr-42", heard::add);
        Activity page = device.show(device.nextStarted()).get();
        String url = shadowOf(Device.webViewOf(page)).getLastLoadedUrl();
        String ticket = url.substring(url.indexOf("ticket=") + 7);
        assertEquals(false, server.qrSessions.get(ticket).getBoolean("loggedIn"));
        // the page's confirm button: its script posts to the service and reports the answer
        String action = fetch(url, "GET").replaceAll("(?s).*data-action=\"([^\"]*)\".*", "$1");
        Object bridge = shadowOf(Device.webViewOf(page)).getJavascriptInterface("ctAuth");
        bridge.getClass().getMethod("callBack", String.class).invoke(bridge, fetch(action, "POST"));
        assertEquals("qr-42", heard.get(0).getString("qrCode"));
        assertEquals(0, heard.get(0).getInt("result"));
        assertEquals(true, server.qrSessions.get(ticket).getBoolean("loggedIn"));
    }
}

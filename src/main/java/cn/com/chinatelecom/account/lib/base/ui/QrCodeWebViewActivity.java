package cn.com.chinatelecom.account.lib.base.ui;

import cn.com.chinatelecom.account.lib.app.helper.listener.CtListener;

/**
 * The QR code login confirmation at the address the service gave (extra requestUrl).
 */
public class QrCodeWebViewActivity extends ServicePageActivity {
    public static CtListener listener;

    @Override
    protected String pageUrl() {
        return getIntent().getStringExtra("requestUrl");
    }

    @Override
    protected CtListener listener() {
        return listener;
    }
}

package cn.com.chinatelecom.account.http;

import android.content.Context;

import cn.com.chinatelecom.account.sdk.model.response.ResponseInfo;

import java.net.HttpURLConnection;

/**
 * Reads the service's response headers: p (the protocol it wants), Log-Level, the gw_auth cookie,
 * traceId and postFlag.
 */
public class ResponseParser {

    public static ResponseInfo parse(Context context, HttpURLConnection conn) {
        ResponseInfo info = HttpHelper.parseResponse(context, conn, true);
        info.traceInfo = conn.getHeaderField("traceId");
        return info;
    }

    public static ResponseInfo parseRedirect(HttpURLConnection conn) {
        ResponseInfo info = new ResponseInfo();
        info.traceInfo = conn.getHeaderField("traceId");
        info.postFlag = conn.getHeaderField("postFlag");
        return info;
    }
}

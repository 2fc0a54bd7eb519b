/*
 * Sends a string body by HTTP POST and returns the response text, with every failure folded into
 * an empty result. Errors are printed, never thrown, so callers must treat an empty string as no
 * reply.
 */
package cn.com.chinatelecom.account.report;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {

    /**
     * 上传json串到指定的url
     *
     * @param context 上下文
     * @param url     请求路径
     * @param json    要上传的内容
     * @return 响应内容，失败时为空串
     */
    public static String post(Context context, String url, String json) {
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        String result = "";
        try {
            // create connection
            URL _url = new URL(url);
            connection = (HttpURLConnection) _url.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Both connect and read time out after 5000 ms; a timeout lands in the catch below and
            // leaves the result empty.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.addRequestProperty("Accept-Charset", "UTF-8");

            // 发送数据
            if (!TextUtils.isEmpty(json)) {
                DataOutputStream out = new DataOutputStream(
                        new BufferedOutputStream(connection.getOutputStream()));
                out.write(json.getBytes("UTF-8"));
                out.flush();
                out.close();
            } else {
                connection.connect();
            }
            // Reading the status code completes the request; only 200 yields a body, and any other
            // status returns the empty string.
            int code = connection.getResponseCode();
            // 开始组合请求结果数据
            if (code == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                StringBuilder builder = new StringBuilder();
                // The reply is decoded with the platform default charset, and each line gets a
                // trailing newline, so a one-line reply comes back with one newline appended.
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
                result = builder.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }
}

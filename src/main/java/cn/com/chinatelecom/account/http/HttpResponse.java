package cn.com.chinatelecom.account.http;

/**
 * What HttpHelper.request got: code 0 and the body in result, or the error's result text.
 */
public class HttpResponse {
    public int code = -1;
    public String result;
    public String gatewayAuth;
    public String protocol;
    /** The request to the resolved address failed. */
    public boolean ipRequestFailed;
}

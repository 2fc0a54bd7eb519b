package cn.com.chinatelecom.account.http;

public class HttpPostResult {
    public int responseCode;
    public String body;
    public String gatewayAuth;
    public String protocol;
    public String errorInfo;
}

package cn.com.chinatelecom.account.sdk.model.response;

/**
 * 响应头中的信息
 */
public class ResponseInfo {
    public String gatewayAuth;
    public String protocol;
    public String traceInfo;
    public String postFlag;
}

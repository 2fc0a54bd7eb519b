package cn.com.chinatelecom.account.core.api.model;

/**
 * 一个资源包
 */
public class ResponseParser {
    public String versionCode;
    public String resourceType;
    public String downloadUrl;
    /** 服务加密后的压缩包 md5 */
    public String md5;
}

package cn.com.chinatelecom.account.core.accesscode.model;

/**
 * 缓存的取号信息：detail 为有效期（秒），extra 为运营商，data 为掩码号码
 */
public class AccessCodeInfo {
    public String accessCode;
    public String detail;
    public long timestamp;
    public String extra;
    public String data;
}

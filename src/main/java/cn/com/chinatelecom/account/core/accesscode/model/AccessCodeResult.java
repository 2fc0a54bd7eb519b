package cn.com.chinatelecom.account.core.accesscode.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 取号接口结果
 */
public class AccessCodeResult {
    public int result;
    public String msg;
    public String accessCode;
    /** 服务为此取号保存的值，由 AuthManager.getCachedResult 取回 */
    public String cacheValue;
    /** 有效期（秒） */
    public String detail;
    /** 运营商 */
    public String extra;
    /** 掩码号码 */
    public String data;
    /** result 为 30002 时依次重试的地址 */
    public List<String> ipList;
    /** 服务要求的协议 */
    public String protocol;

    /**
     * The service names the protocol it wants; any other than the one used is a mismatch.
     */
    public boolean isProtocolMismatch(String scheme) {
        return !TextUtils.isEmpty(protocol) && !protocol.equals(scheme);
    }
}

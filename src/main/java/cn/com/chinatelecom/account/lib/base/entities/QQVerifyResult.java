/*
 * Carries a credential check's outcome as a result code and message.
 */
package cn.com.chinatelecom.account.lib.base.entities;

/**
 * 第三方凭证校验结果
 */
public class QQVerifyResult {
    public int result;
    public String msg;
}

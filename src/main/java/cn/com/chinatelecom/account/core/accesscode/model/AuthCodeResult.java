package cn.com.chinatelecom.account.core.accesscode.model;

/**
 * 授权结果
 */
public class AuthCodeResult {
    public int result;
    public String scope;
}

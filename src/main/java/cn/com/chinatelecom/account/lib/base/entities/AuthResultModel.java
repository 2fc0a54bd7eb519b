/*
 * Carries the outcome of a login as a result code, a message and, on success, the access token.
 */
package cn.com.chinatelecom.account.lib.base.entities;

/**
 * 认证结果
 */
public class AuthResultModel {
    public int result;
    public String msg;
    public String accessToken;

    @Override
    public String toString() {
        return "AuthResultModel{result=" + result + ", msg='" + msg + "', accessToken='" + accessToken + "'}";
    }
}

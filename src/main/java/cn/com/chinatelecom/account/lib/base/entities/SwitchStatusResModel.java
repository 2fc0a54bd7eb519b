/*
 * Carries a switch call's result code, message and reported status text.
 */
package cn.com.chinatelecom.account.lib.base.entities;

/**
 * 免密开关状态结果
 */
public class SwitchStatusResModel {
    public int result;
    public String msg;
    public String status;
}

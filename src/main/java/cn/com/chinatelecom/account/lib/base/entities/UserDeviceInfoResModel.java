/*
 * Carries a device list answer: result code, message and each device's id, name and login time.
 */
package cn.com.chinatelecom.account.lib.base.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表结果
 */
public class UserDeviceInfoResModel {
    public int result;
    public String msg;
    /**
     * Starts empty, so an answer without devices yields an empty list rather than null.
     */
    public List<DeviceInfo> devices = new ArrayList<>();

    public static class DeviceInfo {
        public String deviceId;
        public String deviceName;
        public long loginTime;
    }
}

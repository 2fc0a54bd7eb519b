package cn.com.chinatelecom.account.core.api.model;

import java.util.ArrayList;

/**
 * 资源包更新接口结果
 */
public class ResourceResponse {
    public int result;
    /** 更新间隔（秒） */
    public long updateInterval;
    public ArrayList<ResponseParser> resourceList = new ArrayList<>();
}

package cn.com.chinatelecom.account.lib.app.helper.listener;

import org.json.JSONObject;

/**
 * 页面结果回调；调用参数有误时回调 null
 */
public interface CtListener {
    void onCallBack(JSONObject result);
}

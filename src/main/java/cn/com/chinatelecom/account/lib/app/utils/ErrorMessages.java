package cn.com.chinatelecom.account.lib.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误码与提示信息
 */
public class ErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 0:
                return "成功";
            case -7998:
                return "参数不能为空";
            case -8100:
                return "网络无连接";
            case -8101:
                return "切换移动网络失败";
            case -8102:
                return "请求失败";
            case -7999001:
                return "登录页资源校验失败";
            case -8994015:
                return "自定义处理";
            case 80000:
                return "用户取消登录";
            case 80200:
                return "其他方式登录";
            case 80001:
                return "请求网络异常";
            case 80002:
                return "响应码错误";
            case 80005:
                return "Socket超时异常";
            case 80006:
                return "域名解析异常";
            case 80007:
                return "IO异常";
            case 80102:
                return "预登录异常";
            default:
                return "未知错误";
        }
    }

    public static String getMessageWithDetail(int code, String detail) {
        return getMessage(code) + "-" + detail;
    }

    /**
     * 结果串，例如 {"result":80002,"msg":"响应码错误"}
     */
    public static String build(int code, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("result", code);
            object.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}

package cn.com.chinatelecom.account.lib.app.helper.listener;

public interface PreCodeListener {
    void onSuccess(int code, String accessCode, String msg, String data);

    void onFail(int code, String msg);
}

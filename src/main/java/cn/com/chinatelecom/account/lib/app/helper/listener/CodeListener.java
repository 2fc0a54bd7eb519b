package cn.com.chinatelecom.account.lib.app.helper.listener;

public interface CodeListener {
    void onSuccess(int code, String msg, String data);

    void onFail(int code, String msg);
}

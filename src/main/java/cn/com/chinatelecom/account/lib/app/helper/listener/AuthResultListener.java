package cn.com.chinatelecom.account.lib.app.helper.listener;

import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

public interface AuthResultListener {
    void onSuccess(AuthResultModel authResultModel);

    void onFail(AuthResultModel authResultModel);

    void onCustomDeal(int code, String msg);
}

package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.net.Network;
import android.os.Build;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeResult;
import cn.com.chinatelecom.account.report.ReportManager;
import cn.com.chinatelecom.account.lib.app.helper.listener.CodeListener;
import cn.com.chinatelecom.account.lib.app.helper.listener.PreCodeListener;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;

/**
 * Holds every request argument so the request can be made once a network is available.
 */
class NetworkRequestCallback implements HostUtil.NetworkListener {
    final AuthManager owner;
    final Context context;
    final String appId;
    final String appSecret;
    final String token;
    final String encryptKey;
    final String secret;
    final String bizId;
    final String extra;
    final CodeListener codeListener;
    final HostUtil networkMonitor;
    final boolean skipNetworkWait;
    final PreCodeListener preCodeListener;
    final AuthManager.AuthCallback resultCallback;

    NetworkRequestCallback(AuthManager owner, Context context, String appId, String appSecret, String token, String encryptKey, String secret, String bizId, String extra, CodeListener codeListener, HostUtil networkMonitor, boolean skipNetworkWait, PreCodeListener preCodeListener, AuthManager.AuthCallback resultCallback) {
        this.owner = owner;
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.token = token;
        this.encryptKey = encryptKey;
        this.secret = secret;
        this.bizId = bizId;
        this.extra = extra;
        this.codeListener = codeListener;
        this.networkMonitor = networkMonitor;
        this.skipNetworkWait = skipNetworkWait;
        this.preCodeListener = preCodeListener;
        this.resultCallback = resultCallback;
    }

    public @Override
    void onNetworkAvailable(Network network, long duration) {
        AccessCodeResult result = null;
        // On API 21 and above the request is bound to the given network. With no network, result
        // stays null and null is still cached and dispatched.
        if(Build.VERSION.SDK_INT >= 21) {
            if(network != null) {
                result = this.owner.requestAuthResult(this.context, this.appId, this.appSecret, this.token, this.encryptKey, this.secret, false, network, this.bizId, this.extra);
                AuthManager.cacheResult(result);
            }
        } else {
            result = this.owner.requestAuthResult(this.context, this.appId, this.appSecret, this.token, this.encryptKey, this.secret, true, network, this.bizId, this.extra);
            AuthManager.cacheResult(result);
        }

        // The network is released only when a code listener exists, a monitor was given and
        // network waiting was not skipped.
        if(Build.VERSION.SDK_INT >= 21 && this.codeListener != null && this.networkMonitor != null && !this.skipNetworkWait) {
            this.networkMonitor.releaseNetwork();
        }

        // Duration is set before dispatch so the report is complete when listeners run.
        ReportManager.getReport(this.bizId).setCostTime(duration);
        this.owner.dispatchResult(this.context, result, this.codeListener, this.preCodeListener, this.resultCallback, this.bizId);
    }

    public @Override
    void onFailure(int code, String msg, long duration) {
        // The report keeps the original code and message in its log, while every caller receives
        // -8101.
        ReportManager.getReport(this.bizId).setResultCode(code).setMessage(ErrorMessages.getMessage(-8101)).setCostTime(duration).appendError("onFail:" + code + "--" + msg);
        // Exactly one listener is notified. resultCallback wins, then preCodeListener, then
        // codeListener. Only the paths without resultCallback enqueue the report log.
        if(this.resultCallback != null) {
            this.resultCallback.onFail(-8101, ErrorMessages.getMessage(-8101), code, msg);
        } else {
            ReportManager.enqueueLog(this.context, this.bizId);
            if(this.preCodeListener != null) {
                this.preCodeListener.onFail(-8101, ErrorMessages.getMessage(-8101));
            } else if(this.codeListener != null) {
                this.codeListener.onFail(-8101, ErrorMessages.getMessage(-8101));
            }

        }
    }
}

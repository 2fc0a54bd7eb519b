/*
 * Finishes an access-code request once HostUtil reports on the network it tried to obtain. On
 * success, onNetworkAvailable asks the owning AuthManager for the result and caches it. It then
 * may release the network, records the elapsed time in the request's report and hands the result
 * with the listeners to AuthManager.dispatchResult. On failure, onFailure records the error and
 * reports -8101 to one callback: resultCallback if it is set, otherwise preCodeListener, otherwise
 * codeListener.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.net.Network;
import android.os.Build;

import cn.com.chinatelecom.account.core.accesscode.model.AccessCodeResult;
import cn.com.chinatelecom.account.report.ReportManager;
import cn.com.chinatelecom.account.lib.app.helper.listener.CodeListener;
import cn.com.chinatelecom.account.lib.app.helper.listener.PreCodeListener;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;

class NetworkRequestCallback implements HostUtil.NetworkListener {
    final AuthManager owner;
    final Context context;
    final String appId;
    final String appSecret;
    final String scope;
    final String phoneNumber;
    final String host;
    final String requestId;
    final String operType;
    final CodeListener codeListener;
    final HostUtil networkMonitor;
    final boolean useNetworkReq;
    final PreCodeListener preCodeListener;
    final AuthManager.AuthCallback resultCallback;

    NetworkRequestCallback(AuthManager owner, Context context, String appId, String appSecret, String scope, String phoneNumber, String host, String requestId, String operType, CodeListener codeListener, HostUtil networkMonitor, boolean useNetworkReq, PreCodeListener preCodeListener, AuthManager.AuthCallback resultCallback) {
        this.owner = owner;
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.scope = scope;
        this.phoneNumber = phoneNumber;
        this.host = host;
        this.requestId = requestId;
        this.operType = operType;
        this.codeListener = codeListener;
        this.networkMonitor = networkMonitor;
        this.useNetworkReq = useNetworkReq;
        this.preCodeListener = preCodeListener;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onNetworkAvailable(Network network, long duration) {
        AccessCodeResult result = null;
        // From Lollipop on, the request goes over the given Network. It is skipped when that
        // Network is null, which leaves result null for cacheResult and dispatchResult. Older
        // versions pass true as the seventh argument and send the network as given.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(network != null) {
                result = this.owner.requestAuthResult(this.context, this.appId, this.appSecret, this.scope, this.phoneNumber, this.host, false, network, this.requestId, this.operType);
                AuthManager.cacheResult(result);
            }
        } else {
            result = this.owner.requestAuthResult(this.context, this.appId, this.appSecret, this.scope, this.phoneNumber, this.host, true, network, this.requestId, this.operType);
            AuthManager.cacheResult(result);
        }

        // The network is released only when a code listener exists, a monitor was given and
        // the NetworkSwitch singleton was not used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.codeListener != null && this.networkMonitor != null && !this.useNetworkReq) {
            this.networkMonitor.releaseNetwork();
        }

        // The report is keyed by requestId, so the cost time lands on the same record that
        // onFailure fills for this request.
        ReportManager.getReport(this.requestId).setCostTime(duration);
        this.owner.dispatchResult(this.context, result, this.codeListener, this.preCodeListener, this.resultCallback, this.requestId);
    }

    @Override
    public void onFailure(int code, String msg, long duration) {
        // The report keeps the host's own code as the result code and its message in the error
        // text. Every caller sees the fixed -8101 code, and only resultCallback also receives the
        // host's code and message.
        ReportManager.getReport(this.requestId).setResultCode(code).setMessage(ErrorMessages.getMessage(-8101)).setCostTime(duration).appendError("onFail:" + code + "--" + msg);
        if(this.resultCallback != null) {
            this.resultCallback.onFail(-8101, ErrorMessages.getMessage(-8101), code, msg);
        } else {
            // The log is queued only when no resultCallback exists. preCodeListener takes priority
            // over codeListener, and with neither set the failure is only logged.
            ReportManager.enqueueLog(this.context, this.requestId);
            if(this.preCodeListener != null) {
                this.preCodeListener.onFail(-8101, ErrorMessages.getMessage(-8101));
            } else if(this.codeListener != null) {
                this.codeListener.onFail(-8101, ErrorMessages.getMessage(-8101));
            }

        }
    }
}

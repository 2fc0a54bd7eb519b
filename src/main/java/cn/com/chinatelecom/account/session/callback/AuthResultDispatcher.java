/*
 * Forwards an authentication result to one static listener, choosing the callback from the
 * isCustom flag and the result code. Only the most recently set listener is called, and results
 * are dropped while none is set.
 */
package cn.com.chinatelecom.account.session.callback;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.app.utils.ErrorMessages;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

public class AuthResultDispatcher {

    private static AuthResultListener listener;

    public static void setListener(AuthResultListener listener) {
        AuthResultDispatcher.listener = listener;
    }

    private static void notifyListener(AuthResultModel result, boolean isCustom) {
        if (listener == null) {
            return;
        }
        if (isCustom) {
            if (result != null) {
                // Custom results are reported as a bare code and message. A null result uses the
                // fixed code -8994015 with its ErrorMessages text.
                listener.onCustomDeal(result.result, result.msg);
            } else {
                listener.onCustomDeal(-8994015, ErrorMessages.getMessage(-8994015));
            }
        } else {
            // result codes 0 and 8 are both reported as success
            if ((result != null && result.result == 0) || (result != null && result.result == 8)) {
                listener.onSuccess(result);
            } else if (result != null) {
                listener.onFail(result);
            } else if (result == null) {
                listener.onFail(new AuthResultModel());
            }
        }
    }

    /**
     * This is the public entry point; notifyListener stays private.
     */
    public static void dispatchResult(AuthResultModel result, boolean isCustom) {
        notifyListener(result, isCustom);
    }
}

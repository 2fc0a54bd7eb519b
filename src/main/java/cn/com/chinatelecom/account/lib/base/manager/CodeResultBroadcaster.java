/*
 * Bridges the access-code request's CodeListener to a local broadcast. It records the outcome in
 * SessionInfo.preGetMobileResult, 0 on success and 1 on failure. Only on success does it
 * synchronously send the com_cangetmobile_receiver_action intent through LocalBroadcastManager, so
 * matching receivers such as CanGetmobileReceiver run before onSuccess returns.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.chinatelecom.account.session.SessionInfo;
import cn.com.chinatelecom.account.lib.app.helper.listener.CodeListener;

import java.lang.ref.WeakReference;

class CodeResultBroadcaster implements CodeListener {
    final AuthManager accessCodeManager;

    final WeakReference<Context> contextRef;

    CodeResultBroadcaster(AuthManager manager, WeakReference<Context> reference) {
        this.accessCodeManager = manager;
        this.contextRef = reference;
    }

    @Override
    public void onFail(int code, String msg) {
        SessionInfo.preGetMobileResult = 1;
    }

    @Override
    public void onSuccess(int code, String msg, String data) {
        SessionInfo.preGetMobileResult = 0;
        Context context = null;
        Intent intent = new Intent("com_cangetmobile_receiver_action");
        if(this.contextRef != null) {
            context = this.contextRef.get();
        }

        // The context may have been collected. In that case no broadcast goes out, although the
        // success flag is still set.
        if(context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        }

    }
}

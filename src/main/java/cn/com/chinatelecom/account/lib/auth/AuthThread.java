/*
 * A background thread that asks AuthManager to fetch a code using the app id and key currently
 * stored in SessionInfo. CtAuth starts it when no cached access code exists.
 */
package cn.com.chinatelecom.account.lib.auth;

import android.content.Context;

import cn.com.chinatelecom.account.lib.base.manager.AuthManager;
import cn.com.chinatelecom.account.session.SessionInfo;

class AuthThread extends Thread {

    final CtAuth auth;

    final Context context;

    AuthThread(CtAuth auth, Context context) {
        this.auth = auth;
        this.context = context;
    }

    @Override
    public void run() {
        AuthManager authManager = new AuthManager();
        authManager.requestCode(context, SessionInfo.getAppId(), SessionInfo.getAppKey());
    }
}

/*
 * Wraps one AccessCodeFetcher.fetch call together with its context, app id, secret and scope, so
 * the call can be handed to a thread or executor. The four values are fixed at construction.
 */
package cn.com.chinatelecom.account.lib.base.manager;

import android.content.Context;

import cn.com.chinatelecom.account.core.accesscode.request.AccessCodeFetcher;

final class FetchAccessCodeRunnable implements Runnable {
    final Context context;
    final String appId;
    final String appSecret;
    final String scope;

    FetchAccessCodeRunnable(Context context, String appId, String appSecret, String scope) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.scope = scope;
    }

    @Override
    public void run() {
        AccessCodeFetcher.fetch(this.context, this.appId, this.appSecret, this.scope);
    }
}

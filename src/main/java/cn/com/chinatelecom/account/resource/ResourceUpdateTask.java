/*
 * Runs one resource update pass in a fixed order. It checks the bundled assets, restores base
 * paths, builds the version, type and interval strings, and resets the failure flags. It contacts
 * the server only when a network is available and the visit interval has expired. The flags must
 * be reset before fetchResourceInfo because the flag lookups unbox their values.
 */
package cn.com.chinatelecom.account.resource;

import android.content.Context;

import cn.com.chinatelecom.account.lib.app.utils.H5ResourceUtils;
import cn.com.chinatelecom.account.lib.app.utils.NetworkUtils;

class ResourceUpdateTask implements Runnable {
    final ResourceManager manager;
    final Context context;
    final String appId;
    final String appSecret;

    ResourceUpdateTask(ResourceManager manager, Context context, String appId, String appSecret) {
        this.manager = manager;
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public void run() {
        boolean isType1Enabled = ResourceManager.isResourceType1Enabled();
        boolean isType2Enabled = ResourceManager.isResourceType2Enabled();
        this.manager.prepareTempResources(this.context);
        ResourceManager.preloadResources(this.context, isType1Enabled, isType2Enabled);
        String versionCode = this.manager.buildVersionInfo(this.context, isType1Enabled, isType2Enabled);
        String resourceType = this.manager.buildFlagString(isType1Enabled, isType2Enabled);
        String updateInterval = this.manager.getUpdateInterval(this.context);
        this.manager.resetResourceFlags();
        if (NetworkUtils.isNetworkAvailable(this.context) && H5ResourceUtils.isVisitExpired(this.context)) {
            this.manager.fetchResourceInfo(this.context, this.appId, this.appSecret, versionCode, resourceType, updateInterval);
        }
        // The static flag limits pruning of old packages to the first task in the process, and the
        // pruning runs after any fetch.
        if (!ResourceManager.initialized) {
            ResourceManager.initialized = true;
            this.manager.removeStaleResources(this.context, isType1Enabled, isType2Enabled);
        }
    }
}

package cn.com.chinatelecom.account.lib.mini.ui;

import cn.com.chinatelecom.account.lib.app.utils.AppUtil;
import cn.com.chinatelecom.account.lib.base.ui.AuthActivity;
import cn.com.chinatelecom.account.resource.ResourceManager;
import cn.com.chinatelecom.account.session.SessionInfo;

/**
 * The login screen in its small form: the same screen on the mini login pages.
 */
public class MiniAuthActivity extends AuthActivity {

    @Override
    protected String loginPageUrl() {
        return ResourceManager.buildMiniLoginPageUrl(AppUtil.getAppInfo(this), SessionInfo.getLoginType(),
                SessionInfo.getAccessCode(), SessionInfo.getPhone(), SessionInfo.loginState);
    }
}

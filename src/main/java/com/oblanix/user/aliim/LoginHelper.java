/*
 * Keeps one shared IM kit and drives login and logout through the Alibaba IM SDK. At startup,
 * initSDK builds the kit from stored auto-login credentials, unless the user is a visitor without
 * a token, and then initializes the SDK. login first logs out any current session, unless the
 * state is disconnect, and login_in then rebuilds the kit for the new user and starts the login.
 * Every kit built gets the same connection listener, which sets the state to disconnect and logs
 * out when the server reports code -3.
 */
package com.oblanix.user.aliim;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.oblanix.user.KMApplication;
import com.oblanix.user.common.Logger;
import com.oblanix.user.ui.interf.LoginCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * IM登录帮助类
 */
public class LoginHelper {

    /**
     * Created eagerly. The listener reaches state through this instance, not through the object
     * that registered it.
     */
    private static LoginHelper sInstance = new LoginHelper();
    /**
     * One listener object is reused so that addConnectionListener can remove it before adding it,
     * which keeps a single registration per core.
     */
    private YWConnectionListenerImpl mYWConnectionListenerImpl = new YWConnectionListenerImpl();
    private YWIMKit mIMKit;
    private Application mApp;
    /**
     * Returned as the live list, so callers share and change the same contents.
     */
    private List<Map<YWTribe, YWTribeMember>> mTribeInviteMessages = new ArrayList<Map<YWTribe, YWTribeMember>>();
    /**
     * Starts idle. In this class only the listener changes it, to disconnect on code -3, and login
     * reads it to skip the logout step.
     */
    private YWLoginState mAutoLoginState = YWLoginState.idle;

    public LoginHelper() {}

    public static LoginHelper getInstance() {
        return sInstance;
    }

    /**
     * 获取IM登录mIMKit，登录成功使用 mIMKit获取IMCore相关接口
     */
    public YWIMKit getIMKit() {
        return mIMKit;
    }

    /**
     * 修改IM SDK mIMKit实时相关设置，建议调用方式： mIMKit = LoginHelper.getInstance().getIMKit();
     */
    public void setIMKit(YWIMKit IMKit) {
        this.mIMKit = IMKit;
    }

    public void initIMKit(String userId, String appKey) {
        // Replaces any earlier kit, and a null userId throws here.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userId.toString(), appKey);
        addConnectionListener();
    }

    /**
     * 获取自动登录状态，如果被踢下线则为disconnect
     */
    public YWLoginState getAutoLoginState() {
        return mAutoLoginState;
    }

    public void setAutoLoginState(YWLoginState autoLoginState) {
        mAutoLoginState = autoLoginState;
    }

    public void initSDK(Application app) {
        mApp = app;
        //初始化IM SDK
        String userId = IMAutoLoginInfoStoreUtil.getLoginUserId();
        String appkey = IMAutoLoginInfoStoreUtil.getAppkey();
        // The kit is skipped only when the visitor flag is set and no token exists. Otherwise the
        // stored user id and app key must both be non-empty.
        if (!(KMApplication.getInstance().getSharedPreferences().getBoolean("im_visitor") && TextUtils.isEmpty(KMApplication.getInstance().getToken()))) {
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(appkey)) {
                initIMKit(userId, appkey);
                NotificationInitHelper.init();
                UserProfileHelper.registerCallbacks();
            }
        }
        // Runs on every path after the optional kit setup, so NotificationInitHelper.init can run
        // twice in one call.
        YWAPI.init(mApp, IMConfig.getImAppKey());
        NotificationInitHelper.init();
    }

    public void login(final LoginCallbacks mSuccessCallback, final String userId, final String password, final IWxCallback callback) {
        if (mIMKit == null) {
            login_in(userId, password, callback);
        } else {
            // A disconnected session needs no logout. In any other state with a kit, the session
            // is logged out first and the new login starts from the logout success callback, so
            // the two don't overlap.
            if (getAutoLoginState() == YWLoginState.disconnect)
                login_in(userId, password, callback);
            else {
                final IYWLoginService mLoginService = mIMKit.getLoginService();
                mLoginService.logout(new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        login_in(userId, password, callback);
                        Logger.logDebug("IM:sss");
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int errCode, String description) {
                        // When logout fails, no login is tried and the IWxCallback is not
                        // notified. Only mSuccessCallback, when given, hears of it.
                        if (mSuccessCallback != null) {
                            mSuccessCallback.error("IM登陆失败");
                        }
                        Logger.logDebug("IM:" + description);
                    }
                });
            }
        }
    }

    private void login_in(final String userId, final String password, final IWxCallback callback) {
        // Uses the configured app key, not the stored one, and attaches the listener before the
        // login call.
        initIMKit(userId, IMConfig.getImAppKey());
        NotificationInitHelper.init();
        UserProfileHelper.registerCallbacks();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        IYWLoginService mLoginService = mIMKit.getLoginService();
        mLoginService.login(loginParam, callback);

    }

    private class YWConnectionListenerImpl implements IYWConnectionListener {
        @Override
        public void onDisconnect(int code, String info) {
            // Only code -3 is handled. Other disconnects and the reconnect events change nothing.
            if (code == -3) {
                LoginHelper.getInstance().setAutoLoginState(YWLoginState.disconnect);
                YWLog.i("LoginSampleHelper", "被踢下线");
                LoginHelper.getInstance().loginOut();
            }
        }

        @Override
        public void onReConnecting() {
        }

        @Override
        public void onReConnected() {
        }
    }

    private void addConnectionListener() {
        if (mIMKit != null) {
            YWIMCore imCore = mIMKit.getIMCore();
            imCore.removeConnectionListener(mYWConnectionListenerImpl);
            imCore.addConnectionListener(mYWConnectionListenerImpl);
        }
    }

    public void loginOut() {
        if (mIMKit != null) {
            IYWLoginService mLoginService = mIMKit.getLoginService();
            // The result is ignored and mIMKit is kept, so a later login still finds a kit.
            mLoginService.logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onError(int errCode, String description) {
                }
            });
        }
    }

    public List<Map<YWTribe, YWTribeMember>> getTribeInviteMessages() {
        return mTribeInviteMessages;
    }
}

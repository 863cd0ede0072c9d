/*
 * Holds one process-wide IM session: a single eagerly created instance keeps the IM kit, a tracked
 * login state and one connection listener. init must run first, since it initializes the SDK and,
 * when stored auto-login values exist, recreates the kit for them. login2 logs the current kit out
 * before logging in again, unless the state is disconnect. Each login builds a fresh kit that gets
 * the connection listener and the profile callbacks. The listener turns a -3 disconnect into the
 * disconnect state plus a logout.
 */
package com.oblanix.user.aliim;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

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
import com.alibaba.tcms.env.EnvManager;
import com.oblanix.user.common.Logger;
import com.oblanix.user.ui.interf.LoginCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginHelper2 {

    private static final String TAG = "LoginHelper";
    private static LoginHelper2 instance = new LoginHelper2();
    private YWIMKit imKit = null;
    private Application application;
    /**
     * One listener object is reused across every kit, which lets registerConnectionListener remove
     * it before adding it.
     */
    private ConnectionStateListener connectionListener = new ConnectionStateListener();
    /**
     * Returned by reference from getTribeMembers, so callers share and change this same list.
     */
    private List<Map<YWTribe, YWTribeMember>> tribeMembers = new ArrayList<Map<YWTribe, YWTribeMember>>();
    /**
     * Starts idle; within this class only a -3 disconnect changes it, to disconnect, which makes
     * the next login2 skip the logout step.
     */
    private YWLoginState loginState = YWLoginState.idle;

    public static LoginHelper2 getInstance() {
        return instance;
    }

    public YWIMKit getIMKit() {
        return imKit;
    }

    public void setIMKit(YWIMKit imKit) {
        this.imKit = imKit;
    }

    public void createIMKit(String userId, String appKey) {
        // Replaces any previous kit and hooks the connection listener onto the new kit's core.
        imKit = (YWIMKit) YWAPI.getIMKitInstance(userId.toString(), appKey);
        registerConnectionListener();
    }

    public YWLoginState getLoginState() {
        return loginState;
    }

    public void setLoginState(YWLoginState loginState) {
        this.loginState = loginState;
    }

    public void init(Application application) {

        this.application = application;

        try {

            String userid = IMAutoLoginInfoStoreUtil.getLoginUserId();
            String appkey = IMAutoLoginInfoStoreUtil.getAppkey();
            Log.d(TAG, "TcmsEnvType:" + EnvManager.getInstance().getCurrentEnvType(LoginHelper2.this.application));

            // 初始化IM SDK
            YWAPI.init(LoginHelper2.this.application, AliImConfig.getAppKey());

            // Restores the kit only when both stored values are present; otherwise imKit stays
            // null until a login or setIMKit sets one.
            if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appkey)) {
                createIMKit(userid, appkey);
                // 在初始化IMKit后，注册相关服务
                UserProfileHelper.registerCallbacks();
            }

            NotificationInitHelper.init();
        }
        catch (Exception e) {
            // Any failure during setup is only logged, so later calls may find imKit null.
            Log.e("KMApplication", e.toString());
        }

    }

    public void login2(final LoginCallbacks callbacks, final String userId, final String password, final IWxCallback callback) {

        // Without a kit there is nothing to log out, so login goes straight ahead.
        if (this.imKit != null) {
            // 已断开时直接登录，否则先登出再登录
            if (getLoginState() == YWLoginState.disconnect) {
                doLogin(userId, password, callback);
            }
            else {
                this.imKit.getLoginService().logout(new IWxCallback() {

                    @Override
                    public void onSuccess(Object... arg0) {
                        // 登出成功后，重新登录
                        doLogin(userId, password, callback);
                        Logger.logDebug("IM:sss");
                    }

                    @Override
                    public void onProgress(int arg0) {

                    }

                    @Override
                    public void onError(int errCode, String description) {
                        // If logout fails no login is attempted; only callbacks hears about it,
                        // and the IWxCallback passed in is never called.
                        if (callbacks != null) {
                            callbacks.error("IM登陆失败");
                        }
                        Logger.logDebug("IM:" + description);
                    }
                });
            }
        }
        else {
            doLogin(userId, password, callback);
        }
    }


    private void doLogin(String userId, String password, IWxCallback callback) {

        // The kit is rebuilt with the configured app key rather than a stored one, before the
        // login call, so login runs on the new kit's service.
        createIMKit(userId, AliImConfig.getAppKey());
        NotificationInitHelper.init();
        // 在初始化IMKit后，注册相关服务
        UserProfileHelper.registerCallbacks();

        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        imKit.getLoginService().login(loginParam, callback);
    }

    private void registerConnectionListener() {
        if (imKit != null) {
            YWIMCore imCore = this.imKit.getIMCore();
            // Removing first keeps repeated registration on the same core from adding the listener
            // twice.
            imCore.removeConnectionListener(connectionListener);
            imCore.addConnectionListener(connectionListener);
        }
    }

    public void logout2() {

        if (imKit != null) {
            // The result callbacks are empty, so the logout outcome is not tracked and loginState
            // is not changed here.
            imKit.getLoginService().logout(new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int errCode, String description) {
                }
            });
        }
    }

    public List<Map<YWTribe, YWTribeMember>> getTribeMembers() {
        return tribeMembers;
    }

    private class ConnectionStateListener implements IYWConnectionListener {
        @Override
        public void onReConnecting() {
        }

        @Override
        public void onReConnected() {
        }

        @Override
        public void onDisconnect(int code, String info) {
            // -3: 账号在其他设备登录
            if (code == -3) {
                LoginHelper2.getInstance().setLoginState(YWLoginState.disconnect);
                YWLog.i("LoginSampleHelper", "被踢下线");
                getInstance().logout2();
            }
        }
    }
}

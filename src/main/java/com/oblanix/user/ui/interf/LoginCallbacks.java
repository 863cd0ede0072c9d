package com.oblanix.user.ui.interf;

import org.json.JSONObject;

/**
 * 加载结果回调接口
 */
public interface LoginCallbacks<T> {


    /**
     * 结果成功回调
     */
    public void success(JSONObject result);

    /**
     * 错误回调
     */
    public void error(String msg);

    /**
     * 登陆之前
     */
    public void beforeLogin();


}

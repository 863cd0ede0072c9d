package com.oblanix.user.ui.interf;

import org.json.JSONObject;

/**
 * 消息更新回调接口
 */
public interface MessagesUpdateCallbacks {


    /**
     * 结果成功回调
     */
    public void success(JSONObject result);

    /**
     * 错误回调
     */
    public void error(String msg);


}

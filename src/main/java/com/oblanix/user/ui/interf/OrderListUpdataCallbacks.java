/*
 * Callback pair that reports either a JSON result on success or an error message string.
 */
package com.oblanix.user.ui.interf;

import org.json.JSONObject;

public interface OrderListUpdataCallbacks {

    /**
     * 成功回调
     */
    public void success(JSONObject result);

    /**
     * 错误回调
     */
    public void error(String msg);

}

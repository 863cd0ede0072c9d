package com.oblanix.user.ui.interf;

/**
 * 监听LIstView加载回调
 */
public interface ListViewLoadCallbacks {


    /**
     * 加载成功
     * */
    public void success(int count);

    /**
     * 加载失败
     */
    public void error(String error);

}

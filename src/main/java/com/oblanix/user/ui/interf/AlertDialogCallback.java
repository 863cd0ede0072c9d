/*
 * Generic callback that hands the caller data of type T when a dialog is clicked or cancelled.
 */
package com.oblanix.user.ui.interf;

public interface AlertDialogCallback<T> {
    /**
     * 点击回调
     */
    void alertDialogCallback(T data);

    /**
     * 取消回调
     */
    void alertDialogCallbackCancel(T data);
}

/*
 * Callback contract reporting whether push registration succeeded, passing on its data and flag.
 */
package com.oblanix.messaging.push;

public interface RegisterPushCallback {
    void RegisterPushSuccess(Object data, int flag);

    void RegisterPushError();
}

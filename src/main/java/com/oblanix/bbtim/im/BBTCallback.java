package com.oblanix.bbtim.im;

/**
 * IM module callback interface.
 */
public interface BBTCallback {

    void onError(int errorCode, String message);

    void onSuccess(Object... args);
}

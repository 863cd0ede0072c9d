package com.oblanix.bbtim.im;

/**
 * IM module broadcast action constants.
 */
public class ImActions {
    public static final String ACTION_NEW_MESSAGE = "IM_ACTION_RECEIVE_NEW_MESSAGE";
}

/*
 * Holds the action string used to address the IM service.
 */
package com.oblanix.user;

public final class IntentConstants {
    public static final class ImServiceConstants {
        public static final String IM_SERVICE =
                "com.oblanix.bbtim.im.service.IM_SERVICE";
    }
}

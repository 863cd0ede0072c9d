package com.oblanix.bbtim;

/**
 * Token of the IM login, set by LoginHelper.connect and sent with every chat request.
 */
public class SessionInfo {

    private static String sToken;

    public static String getToken() {
        return sToken;
    }

    static void setToken(String token) {
        sToken = token;
    }
}

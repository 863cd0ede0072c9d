/*
 * Holds the IM server settings: the host, ports and the HTTP endpoint URLs, built at class init by
 * joining BASE_URL with fixed paths.
 */
package com.oblanix.bbtim.im;

/**
 * IM module configuration constants.
 */
public class ImConfig {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    /**
     * BASE_URL is a literal and is not built from HOST or PORT, so changing these two does not
     * move any endpoint URL.
     */
    public static final String HOST = "im-api.example";
    public static final String PORT = "26870";
    /**后台基本url.
     * */
    public static final String BASE_URL = "https://im-api.example:26870";
    /**后台认证 / server auth url.
     * */
    public static final String AUTH_URL = BASE_URL + "/auth";

    public static final int SOCKET_PORT = 26888;

    /**
     * Holds the same number as SOCKET_PORT; both are ints, while PORT is a String.
     */
    public static final int PUSH_PORT = 26888;

    public static final String HOST_ALT = "im-api.example";


    /* message相关*/

    public static final String MESSAGE_PATH = "message";

    /**
     * Built as BASE_URL, "/", MESSAGE_PATH and then the action, so changing MESSAGE_PATH moves all
     * four message URLs.
     */
    public static final String SEND_MESSAGE_URL = BASE_URL + "/" + MESSAGE_PATH + "/send";

    public static final String MESSAGE_HISTORY_URL = BASE_URL + "/" + MESSAGE_PATH + "/history";

    public static final String REVOKE_MESSAGE_URL = BASE_URL + "/" + MESSAGE_PATH + "/revoke";

    public static final String DELETE_MESSAGE_URL = BASE_URL + "/" + MESSAGE_PATH + "/delete";


    /* conversation*/
    public static final String JOIN_CONVERSATION_URL = BASE_URL + "/conversation/join";

    public static final String LEAVE_CONVERSATION_URL = BASE_URL + "/conversation/leave";
    public static final String CONVERSATION_LIST_URL = BASE_URL + "/conversation/list";

    public static final String OFFLINE_URL = BASE_URL + "/offline";

    /**
     * Yields the same string as DELETE_MESSAGE_URL, since MESSAGE_PATH is "message".
     */
    public static final String DELETE_MESSAGE_ALT_URL = BASE_URL + "/message/delete";

    public static final String UNREAD_CONVERSATION_URL = BASE_URL + "/conversation/unread";

    /*-------------------------占位------------------------*/

    public static final String ASSISTANT_PUSH_PORT = "";

    /**
     * These placeholders hold empty strings, and the port ones are Strings, unlike SOCKET_PORT and
     * PUSH_PORT.
     */
    public static final String ASSISTANT_PUSH_HOST = "";

    public static final String BOT_SOCKET_HOST = "";

    public static final String BOT_SOCKET_PORT = "";

}

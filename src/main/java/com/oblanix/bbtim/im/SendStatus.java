package com.oblanix.bbtim.im;

/**
 * Send states of a message. A new MessageData starts at 0, SENDING.
 */
public class SendStatus {
    public static final int SENDING = 0;
    public static final int SENT = 1;
    public static final int SUCCESS = 2;
    public static final int FAILED = 3;
    public static final int RECEIVED = 4;
}

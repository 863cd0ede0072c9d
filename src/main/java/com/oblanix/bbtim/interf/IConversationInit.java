package com.oblanix.bbtim.interf;

/**
 * Steps of setting up a conversation screen.
 */
public interface IConversationInit {

    void initData();

    void updateData();

    void initError(int retry, String message);

    void ready();
}

package com.oblanix.bbtim.interf;

import com.oblanix.bbtim.im.entity.MessageData;

/**
 * Receives the messages MessageDispatcher hands out. message is the raw JSON as it arrived.
 */
public interface IBubbleHandleMessage {

    void handleMessageText(String message, MessageData msgData);

    void handlePhoto(MessageData msgData);

    void handleFingerTyping(MessageData msgData);

    void handleHtml(MessageData msgData);
}

// Stand-in for the Alibaba IM SDK (not served by any registry): sends messages into a conversation.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWMessageSender {
	void sendMessage(YWMessage message, long timeout, IWxCallback callback);
}

// Stand-in for the Alibaba IM SDK (not served by any registry): the messages of a conversation.
package com.alibaba.mobileim.conversation;

public interface IYWMessageLoader {
	void deleteMessage(YWMessage message);
}

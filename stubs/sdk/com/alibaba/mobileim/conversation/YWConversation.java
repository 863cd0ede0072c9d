// Stand-in for the Alibaba IM SDK (not served by any registry): a conversation (the stand-in never makes one).
package com.alibaba.mobileim.conversation;

public interface YWConversation {
	YWConversationType getConversationType();

	YWConversationBody getConversationBody();

	IYWMessageLoader getMessageLoader();

	IYWMessageSender getMessageSender();
}

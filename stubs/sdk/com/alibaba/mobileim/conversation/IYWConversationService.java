// Stand-in for the Alibaba IM SDK (not served by any registry): finds conversations.
package com.alibaba.mobileim.conversation;

public interface IYWConversationService {
	YWConversation getConversationByConversationId(String conversationId);
}

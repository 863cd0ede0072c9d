// Stand-in for the Alibaba IM SDK (not served by any registry): a chat message.
package com.alibaba.mobileim.conversation;

public interface YWMessage {
	String getConversationId();

	YWMessageBody getMessageBody();

	int getMsgReadStatus();

	int getSubType();

	long getTimeInMillisecond();
}

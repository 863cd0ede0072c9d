// Stand-in for the Alibaba IM SDK (not served by any registry): kinds of conversation.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P, Tribe
}

// Stand-in for the Alibaba IM SDK (not served by any registry): a conversation with one contact.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public interface YWP2PConversationBody extends YWConversationBody {
	IYWContact getContact();
}

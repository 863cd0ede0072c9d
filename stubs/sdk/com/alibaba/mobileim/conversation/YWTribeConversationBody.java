// Stand-in for the Alibaba IM SDK (not served by any registry): a conversation with a tribe (group).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public interface YWTribeConversationBody extends YWConversationBody {
	YWTribe getTribe();
}

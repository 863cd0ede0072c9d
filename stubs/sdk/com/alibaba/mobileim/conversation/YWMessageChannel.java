// Stand-in for the Alibaba IM SDK (not served by any registry): makes messages.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.lib.model.message.Message;

public class YWMessageChannel {
	/** Sub type of the messages made by createTextMessage. */
	public static final int SUB_TYPE_TEXT = 0;
	/** Sub type of the messages made by createCustomMessage. */
	public static final int SUB_TYPE_CUSTOM = 66;

	public static YWMessage createTextMessage(String text) {
		YWMessageBody body = new YWMessageBody();
		body.setContent(text);
		return new Message(SUB_TYPE_TEXT, body);
	}

	public static YWMessage createCustomMessage(YWMessageBody body) {
		return new Message(SUB_TYPE_CUSTOM, body);
	}
}

// Stand-in for the Alibaba IM SDK (not served by any registry): a message made on this device.
package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;

public class Message implements YWMessage {
	private final int subType;
	private final YWMessageBody body;
	private final long time = System.currentTimeMillis();
	private String conversationId;
	private String from;

	public Message(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public String getConversationId() {
		return conversationId;
	}

	@Override
	public YWMessageBody getMessageBody() {
		return body;
	}

	/**
	 * Always 0 here, whatever the message, where the SDK reports each message's read state.
	 */
	@Override
	public int getMsgReadStatus() {
		return 0;
	}

	@Override
	public int getSubType() {
		return subType;
	}

	@Override
	public long getTimeInMillisecond() {
		return time;
	}
}

// Stand-in for the Alibaba IM SDK (not served by any registry): an item of the chat reply bar.
package com.alibaba.mobileim.aop.model;

public class ReplyBarItem {
	private int itemId;

	public int getItemId() {
		return itemId;
	}
}

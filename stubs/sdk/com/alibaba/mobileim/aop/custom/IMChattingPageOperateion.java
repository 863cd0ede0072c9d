// Stand-in for the Alibaba IM SDK (not served by any registry): base of the chat-page operation advice; every hook does the default.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Every hook here returns false, 0 or null or does nothing, and the pointcut is only stored, so a
 * subclass that overrides no hook changes nothing.
 */
public class IMChattingPageOperateion {
	protected final Pointcut pointcut;

	public IMChattingPageOperateion(Pointcut pointcut) {
		this.pointcut = pointcut;
	}

	public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
		return false;
	}

	public void onGeoMessageLongClick(Fragment fragment, YWMessage message) {
	}

	public void onGeoMessageClick(Fragment fragment, YWMessage message) {
	}

	public int getFastReplyResId(YWConversation conversation) {
		return 0;
	}

	public boolean onFastReplyClick(Fragment fragment, YWConversation conversation) {
		return false;
	}

	public int getRecordResId(YWConversation conversation) {
		return 0;
	}

	public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) {
		return false;
	}

	public View getCustomMessageView(Fragment fragment, YWMessage message) {
		return null;
	}

	public View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage message, YWConversation conversation) {
		return null;
	}

	public void onCustomMessageLongClick(Fragment fragment, YWMessage message) {
	}

	public void onCustomMessageClick(Fragment fragment, YWMessage message) {
	}

	public boolean onMessageClick(Fragment fragment, YWMessage message) {
		return false;
	}

	public boolean onMessageLongClick(Fragment fragment, YWMessage message) {
		return false;
	}

	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
		return null;
	}

	public View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
		return null;
	}

	public boolean useInCallMode(Fragment fragment, YWMessage message) {
		return false;
	}

	public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
		return null;
	}

	public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation conversation) {
	}
}

package com.oblanix.user.aliim;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * Chatting-page UI advice bound in KMApplication; the IM kit builds it with its Pointcut and keeps
 * its default chat UI.
 */
public class ChattingUICustom {

	public ChattingUICustom(Pointcut pointcut) {
	}
}

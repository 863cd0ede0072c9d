package com.oblanix.user.aliim;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * IM notification advice bound in KMApplication; init() runs each time an IM kit is created or
 * restored.
 */
public class NotificationInitHelper {

	public NotificationInitHelper(Pointcut pointcut) {
	}

	/**
	 * The kit's default notifications are kept, so there is nothing to set.
	 */
	public static void init() {
	}
}

/*
 * Returns the push manager built by PushServiceFactory.
 */
package com.oblanix.messaging;

public class PushServiceProvider {
	public static InterManager getPushManager() {
		return com.oblanix.messaging.push.PushServiceFactory.create();
	}

}

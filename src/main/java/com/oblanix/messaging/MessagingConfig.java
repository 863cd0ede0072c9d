/*
 * Holds a global, mutable switch between default and custom notification modes.
 */
package com.oblanix.messaging;

public class MessagingConfig {
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_CUSTOM = 1;
	public static int notificationMode = MODE_DEFAULT;

}

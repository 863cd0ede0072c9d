package com.oblanix.bbtim;

/**
 * Unread counts of the IM login; the chat server keeps them.
 */
public class UnreadCounter {
}

/*
 * Builds channel names by putting a fixed prefix in front of the given name, without checking it;
 * a null name is concatenated as "null" under Java's string rules.
 */
package com.oblanix.bbtim.im;

/**
 * Builders for IM channel names.
 */
public class ChannelNames {

    public static String withBbtouPrefix(String name) {
        return "BBTOU" + name;
    }

    public static String withEmptyPrefix(String name) {
        return "" + name;
    }

    public static String withRabbtPrefix(String name) {
        return "RABBT" + name;
    }
    public static String withCsbotPrefix(String name) {
        return "CSBOT-BBTOU" + name;
    }
    public static String withOrderPrefix(String name) {
        return "ORDER-" + name;
    }
    public static String withNotifyUserPrefix(String name) {
        return "NOTIFY-User" + name;
    }
    public static String withNotifyPrefix(String name) {
        return "NOTIFY-" + name;
    }
    public static String withPresenceCsbotPrefix(String name) {
        return "presence-CSBOT-BBTOU" + name;
    }
    public static String withPresenceOrderPrefix(String name) {
        return "presence-ORDER" + name;
    }
    public static String getBbtParrotChannel() {
        return "private-NOTIF-BBBOTParrot";
    }
    public static String withPrivateNotifPrefix(String accountId) {
        // Puts one prefix on top of another: the "private-NOTIF-" prefix goes in front of the
        // withBbtouPrefix result.
        return "private-NOTIF-" + withBbtouPrefix(accountId);
    }
}

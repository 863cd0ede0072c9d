/*
 * Names the message type and subtype strings that MessageBody.parse and MessageData compare
 * against or store in the message body.
 */
package com.oblanix.bbtim.im;

/**
 * IM module message type constants.
 */
public class MessageTypes {

    /**
     * These are static but not final, so any code can reassign them at runtime.
     */
    public static String MSG_TYPE_CONTROL = "Control";
    public static String MSG_TYPE_MESSAGE = "Message";
    public static String MSG_TYPE_CARD = "Card";
    public static String MSG_TYPE_PHOTO = "Photo";
    public static String MSG_TYPE_SUMMARY = "Summary";
    public static String MSG_TYPE_LOCATION = "Location";
    public static String MSG_TYPE_RECORD = "Record";
    public static String MSG_TYPE_TRANSFER = "Transfer";
    /**
     * Equal to MSG_TYPE_PHOTO, so comparisons cannot tell the two apart; MessageData's image
     * constructor stores it as the subtype.
     */
    public static String MSG_TYPE_PHOTO_ALT = "Photo";
    public static String MSG_TYPE_TYPING = "Typing";
    public static String MSG_TYPE_TEXT = "Text";
    public static String MSG_TYPE_MARKDOWN = "Markdown";
    public static String MSG_TYPE_HTML = "HTML";
    public static String MSG_TYPE_NATIVE_VIEW = "NativeView";
    public static String MSG_TYPE_HTML_NATIVE_VIEW = "HTML+NativeView";
    /**
     * Equal to MSG_TYPE_RECORD, the value parse matches when reading the audio URL.
     */
    public static String MSG_TYPE_RECORD_ALT = "Record";
}

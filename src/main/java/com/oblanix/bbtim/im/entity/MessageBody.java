/*
 * Holds one message's content: its type, subtype, language, text and media URLs. parse fills it
 * from a JSON object and reads the nested "json" object only for photo and record types. The text
 * is kept URL-encoded internally and decoded on read. The icon is kept as a hex string and decoded
 * into a String when read.
 */
package com.oblanix.bbtim.im.entity;

import android.text.SpannableStringBuilder;
import android.view.View;

import com.oblanix.bbtim.im.MessageTypes;
import com.oblanix.bbtim.testim.TextLinkifier;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM message body model.
 */
public class MessageBody implements Serializable {

    /**
     * Always holds the URL-encoded form; only setText writes it, and getText decodes it.
     */
    private String text = "";
    private String type;
    private String subtype;
    private String lang;
    private String icon = "";
    private String img_url;
    private String thumbnail_url;
    private String audioUrl;

    /**
     * Goes through setText so that the text is stored in encoded form.
     */
    public MessageBody(String type, String subtype, String text, String lang) {
        this.type = type;
        this.subtype = subtype;
        this.setText(text);
        this.lang = lang;
    }

    public static MessageBody parse(JSONObject json) throws JSONException {
        if (json != null) {
            String type = json.optString("type", "");
            String subtype = json.optString("subtype", "");
            String text = json.optString("text", "");
            String lang = json.optString("lang", "");
            MessageBody messageBody = new MessageBody(type, subtype, text, lang);
            // Matches the type without regard to case; photo fields stay null unless "json" is
            // present and is an object.
            if (type.equalsIgnoreCase(MessageTypes.MSG_TYPE_PHOTO) && json.has("json")) {
                JSONObject childJson = json.optJSONObject("json");
                if (childJson != null) {
                    messageBody.setImg_url(childJson.optString("photo", ""));
                    messageBody.setThumbnail_url(childJson.optString("thumbnail", ""));
                }
            }
            if (type.equalsIgnoreCase(MessageTypes.MSG_TYPE_RECORD) && json.has("json")) {
                JSONObject childJson = json.optJSONObject("json");
                if (childJson != null) {
                    messageBody.setAudioUrl(childJson.optString("audio", ""));
                }
            }
            return messageBody;
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    /**
     * Linkifies the decoded text and passes clicks on the links to the given listener.
     */
    public SpannableStringBuilder getText(View.OnClickListener onClickListener) {
        return TextLinkifier.linkify(getText(), onClickListener);
    }

    /**
     * Searches the encoded text; both keywords are plain letters that URL encoding leaves
     * unchanged, so the result is the same as on the decoded text.
     */
    public boolean isHttp() {
        return text.contains("http") || text.contains("bbto");
    }

    /**
     * Example: after setText("a b&c") the field holds "a+b%26c", and this returns "a b&c".
     */
    public String getText() {
        String struct = text;
        try {
            struct = URLDecoder.decode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            struct = text;
        }
        return struct;
    }

    /**
     * If UTF-8 encoding throws, the previous text is kept.
     */
    public void setText(String text) {
        try {
            this.text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getLang() {
        return lang;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns an empty string when icon is null or empty, or when decoding fails; otherwise it
     * decodes the hex bytes with Java's "Unicode" charset.
     */
    public String getIcon() {
        String str = "";
        try {
            byte[] bytes = hexStringToBytes(icon);
            if (bytes != null) {
                str = new String(bytes, "Unicode");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reads two hex digits per byte after upper-casing, so lowercase is accepted; an odd trailing
     * digit is dropped. Example: "4a1" gives one byte, 4 << 4 | 10 = 0x4A.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte.
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // Returns the digit's position among the sixteen uppercase hex digits.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}

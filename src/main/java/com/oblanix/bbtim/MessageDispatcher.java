package com.oblanix.bbtim;

import android.util.Log;

import com.oblanix.bbtim.im.MessageTypes;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.bbtim.interf.IBubbleHandleMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a raw message and hands it to the screen. Every message goes to handleMessageText, which
 * stores and shows it (typing notices included); photos, typing and HTML also go to their own
 * handler.
 */
public class MessageDispatcher {

    public static void dispatch(String message, IBubbleHandleMessage handler) {
        MessageData data;
        try {
            data = MessageData.parse(new JSONObject(message));
        } catch (JSONException e) {
            Log.d("BBT_IM", "dispatch bad message:" + message);
            return;
        }
        // parse leaves the body null when there is no "message" key.
        if (data.getBody() == null) {
            return;
        }
        handler.handleMessageText(message, data);
        String type = data.getBody().getType();
        if (type.equalsIgnoreCase(MessageTypes.MSG_TYPE_PHOTO)) {
            handler.handlePhoto(data);
        } else if (type.equalsIgnoreCase(MessageTypes.MSG_TYPE_CONTROL)) {
            handler.handleFingerTyping(data);
        } else if (type.equalsIgnoreCase(MessageTypes.MSG_TYPE_HTML)) {
            handler.handleHtml(data);
        }
    }
}

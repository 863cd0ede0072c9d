/*
 * Holds one message's envelope: sender, recipient, time, server id, conversation, the temporary
 * send id and send status, local media paths, and a MessageBody. parse fills it from a JSON object
 * whose "message" key carries the body. The constructors build outgoing text or image messages.
 */
package com.oblanix.bbtim.im.entity;

import com.oblanix.bbtim.im.MessageTypes;
import com.oblanix.bbtim.im.SendStatus;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM message data model.
 */
public class MessageData implements Serializable {

    private String from;
    private String to;
    private long addtime;
    private String id;
    private String conversationId;

    /**
     * These flags have no JSON source; parse leaves them at the false the default constructor
     * sets.
     */
    private boolean isShowData;
    private boolean isSendErro;
    private String temp_id;
    /**
     * The send status is parsed from the "send_statue" key, and is SendStatus.SENT when that key
     * is absent.
     */
    private int sendStatues;
    /** 发图片时对应图片本地地址 */
    private String localImgUrl;
    /** 发送语音本地地址*/
    private String localRecordUrl;

    /**
     * Package-private, so code in the entity package can read it without the getter.
     */
    MessageBody body;

    /**
     * Leaves body, to, id and conversationId null; parse returns this empty state when the JSON
     * has no "message" key.
     */
    public MessageData() {
        this.from = "";
        this.addtime = 0;
        this.isShowData = false;
        this.isSendErro = false;
    }

    public MessageData(String text, String type, String subType,
                       String from) {
        body = new MessageBody(type, subType, text, "");
        this.from = from;
    }

    /**
     * The caller's type becomes the body type and the subtype is fixed to MSG_TYPE_PHOTO_ALT; the
     * text is empty and the image is referenced only by its local path.
     */
    public MessageData(String localImgUrl,String type, String from) {
        body = new MessageBody(type, MessageTypes.MSG_TYPE_PHOTO_ALT, "", "");
        this.setLocalImgUrl(localImgUrl);
        this.from = from;
    }
    /**
     * json must not be null, since has is called on it directly.
     */
    public static MessageData parse(JSONObject json) throws JSONException {
        MessageData msgData = new MessageData();
        if (json.has("message")) {
            // getJSONObject throws JSONException when "message" is not an object, so
            // MessageBody.parse always gets a non-null object here.
            msgData.setBody(MessageBody.parse(json.getJSONObject("message")));
            msgData.setFrom(json.optString("from", ""));
            msgData.setTo(json.optString("to", ""));
            msgData.setAddtime(json.optLong("addtime", 0));
            msgData.setId(json.optString("_id", ""));
            msgData.setConversationId(json.optString("conversation_id", ""));
            //发送时对应的临时id
            msgData.setTemp_id(json.optString("temp_id", ""));
            msgData.setSendStatues(json.optInt("send_statue",SendStatus.SENT));
            msgData.setLocalImgUrl(json.optString("local_img", ""));
            // Uses the optString overload without a fallback, so a missing key gives org.json's
            // default rather than null.
            msgData.setLocalRecordUrl(json.optString("local_record"));
        }
        return msgData;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setBody(MessageBody body) {
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean getIsShowData() {
        return isShowData;
    }

    public void setIsShowData(boolean isShowData) {
        this.isShowData = isShowData;
    }

    public boolean isSendErro() {
        return isSendErro;
    }

    public void setSendErro(boolean sendErro) {
        isSendErro = sendErro;
    }

    /**
     * 发送时对应的临时id
     * */
    public String getTemp_id() {
        return temp_id;
    }

    public void setTemp_id(String temp_id) {
        this.temp_id = temp_id;
    }
    public int getSendStatues() {
        return sendStatues;
    }

    public void setSendStatues(int sendStatues) {
        this.sendStatues = sendStatues;
    }

    public String getLocalImgUrl() {
        return localImgUrl;
    }

    public void setLocalImgUrl(String localImgUrl) {
        this.localImgUrl = localImgUrl;
    }

    public String getLocalRecordUrl() {
        return localRecordUrl;
    }

    public void setLocalRecordUrl(String localRecordUrl) {
        this.localRecordUrl = localRecordUrl;
    }
}

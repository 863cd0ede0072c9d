package com.oblanix.bbtim.db;

/**
 * One stored message of MessageStore: the message JSON as it was saved.
 */
public class MessageRecord {

    private String json;

    public MessageRecord(String json) {
        this.json = json;
    }

    public String getMessageJson() {
        return json;
    }

    public String getJsonBody() {
        return json;
    }
}

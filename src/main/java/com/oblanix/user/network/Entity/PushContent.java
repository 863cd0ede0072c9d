/*
 * Holds a push message's order id, content, action and order type; parse reads them from a JSON
 * object and the getters return them as stored.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息内容
 */
public class PushContent extends BaseEntity {
	
	private String mOrderId;
	
	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}
	public String getOrderId() {
		return mOrderId;
	}

	/**
	 * 推送内容
	 */
	private String mContent;
	
	public void setContent(String content) {
		mContent = content;
	}
	
	public String getContent() {
		return mContent;
	}
	
	/**
	 * 推送类型
	 */
	private String mAction;
	
	public void setAction(String action) {
		mAction = action;
	}
	public String getAction() {
		return mAction;
	}
	
	private String mOrderType;
	public void setOrderType(String orderType) {
	    mOrderType = orderType;
	}
	public String getOrderType() {
	    return mOrderType;
	}

    /**
     * An object with no keys gives null, and a null json throws on length(). Otherwise each
     * missing key becomes "", so a returned instance never has null fields.
     */
    public static PushContent parse(JSONObject json) throws JSONException {

        PushContent pushContent = new PushContent();
        if (json.length() == 0) {
            pushContent = null;
        } else {
            pushContent.setOrderId(json.optString("order_id", ""));
            pushContent.setContent(json.optString("content", ""));
            pushContent.setAction(json.optString("action", ""));
            pushContent.setOrderType(json.optString("order_type", ""));
        }   
        return pushContent;
    }
}

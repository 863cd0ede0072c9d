/*
 * Describes one order-cancellation option: an id, a title, three flag fields, body text and popup
 * texts, plus a selection state. parse requires all eight keys through getString, so one absent
 * key makes it throw JSONException instead of returning a partial object. The flags are kept as
 * raw strings for callers to compare.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanCancelOrder extends BaseEntity {
	private String id;
	private String title;
	private String is_agreement;
	private String is_inputtext;
	private String is_cs_join;
	private String content;
	private String popup_content;
	private String popup_notice;
	/**
	 * Local selection state, never read from JSON; starts false on every new instance.
	 */
	private boolean isSelect=false;
	
	
    
	
	/**
	 * Exposes the field id under a different getter name; setCancelId is its only setter.
	 */
	public String getCancelId() {
    	return id;
    }

	public void setCancelId(String id) {
    	this.id = id;
    }

	public String getTitle() {
    	return title;
    }

	public void setTitle(String title) {
    	this.title = title;
    }

	public String getIs_agreement() {
    	return is_agreement;
    }

	public void setIs_agreement(String is_agreement) {
    	this.is_agreement = is_agreement;
    }

	public String getIs_inputtext() {
    	return is_inputtext;
    }

	public void setIs_inputtext(String is_inputtext) {
    	this.is_inputtext = is_inputtext;
    }

	public String getIs_cs_join() {
    	return is_cs_join;
    }

	public void setIs_cs_join(String is_cs_join) {
    	this.is_cs_join = is_cs_join;
    }

	public String getContent() {
    	return content;
    }

	public void setContent(String content) {
    	this.content = content;
    }

	public String getPopup_content() {
    	return popup_content;
    }

	public void setPopup_content(String popup_content) {
    	this.popup_content = popup_content;
    }

	public String getPopup_notice() {
    	return popup_notice;
    }

	public void setPopup_notice(String popup_Notice) {
    	this.popup_notice = popup_Notice;
    }

	public static BeanCancelOrder parse(JSONObject obj) throws JSONException{
		BeanCancelOrder entity=new BeanCancelOrder();
		
		// getString turns non-string values such as numbers into their text, so a numeric id 3 is
		// stored as "3".
		entity.setCancelId(obj.getString("id"));
		entity.setTitle(obj.getString("title"));
		entity.setIs_agreement(obj.getString("is_agreement"));
		entity.setIs_inputtext(obj.getString("is_inputtext"));
		entity.setIs_cs_join(obj.getString("is_cs_join"));
		entity.setContent(obj.getString("content"));
		entity.setPopup_content(obj.getString("popup_content"));
		entity.setPopup_notice(obj.getString("popup_notice"));

		return entity;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


	
	 
}

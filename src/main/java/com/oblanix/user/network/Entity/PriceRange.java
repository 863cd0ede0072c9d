/*
 * Describes one price range entry with a numeric id, a value string and a description, filled by
 * parse from a JSON object through the setters.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 价格区间
 */
public class PriceRange extends BaseEntity {
	
	private int id;
	private String value;
	private String description;
	
	public void setId(int id){
		this.id = id;
	}
	
	public int getId(){
		return this.id;
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public void setDescription(String desc){
		this.description = desc;
	}
	
	public String getDescription(){
		return this.description;
	}
	
    /**
     * Missing keys fall back to id 1 and empty strings. The instance exists before any reading, so
     * a caught exception leaves a partly filled object, not null; a null jsonObj yields a
     * PriceRange with id 0 and null strings.
     */
    public static PriceRange parse(JSONObject jsonObj) throws JSONException {

    	PriceRange rangePriceInfo = null;

    	try{
    		rangePriceInfo = new PriceRange();
    		rangePriceInfo.setId(jsonObj.optInt("id", 1));
    		rangePriceInfo.setValue(jsonObj.optString("value", ""));
    		rangePriceInfo.setDescription(jsonObj.optString("description", ""));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	
        return rangePriceInfo;
    }

}

/*
 * Turns a response wrapper into merchant details. parse reads the inner "data" object, splits its
 * order cut-off time into start and end, and stores the remaining fields through setMerchantInfo.
 * getTimeStr rebuilds the range only when both time parts are non-empty. parse returns null when
 * "data" is absent or when reading throws.
 */
package com.oblanix.user.network.Entity;

import android.text.TextUtils;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInfo extends BaseEntity {
	
	private String id;
	private String name;
	private String address;
	private String logo;
	private String photo;
	private String shop_category;
	private String shop_category_text;
	private String startTime;
	private String endTime;
	
	public void setMerchantInfo(String id,String name,String address,String logo,String photo,String shop_category,String shop_category_text){
		this.id =id;
		this.name = name;
		this.address = address;
		this.logo = logo;
		this.photo = photo;
		this.shop_category = shop_category;
		this.shop_category_text = shop_category_text;
	}
	
	public String getId(){
		return this.id;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getLogo(){
		return this.logo;
	}
	
	public String getPhoto(){
		return this.photo;
	}

	public String getCategory(){
		return this.shop_category;
	}
	
	public String getCategoryText(){
		return this.shop_category_text;
	}
	
	public String getAddress(){
		return this.address;
	}
	
    /**
     * Expects the merchant fields one level down, under "data", not on jsonObj itself.
     */
    public static MerchantInfo parse(JSONObject jsonObj) throws JSONException {

    	MerchantInfo merChantInfo = new MerchantInfo();
    	try{
    		if(jsonObj.has("data")){
    			// getJSONObject throws if "data" is present but not an object; the catch below
    			// turns that into a null result.
    			JSONObject json = jsonObj.getJSONObject("data");

    		    String id = json.optString("id", "");
    		    String name = json.optString("name", "");
    		    String address = json.optString("address", "");
    		    String logo = json.optString("logo", "");
    		    String photo = json.optString("photo", "");
    		    String tag = json.optString("shop_category", "");
    		    String tag_text = json.optString("shop_category_text", "");
    		    String timeStr = json.optString("order_cut_time", "");
    		    // Splitting on "-" turns "08:00-20:00" into start "08:00" and end "20:00". A value
    		    // without "-" gives a single part, so both times stay null; "8-12-30" keeps only
    		    // "8" and "12".
    		    String [] times = timeStr.split("-");
    		    if (times != null && times.length > 1) {
	    		    merChantInfo.setStartTime(times[0]);
	    		    merChantInfo.setEndTime(times[1]);
    				
    		    }
    		    	
    		    // setMerchantInfo does not touch startTime or endTime, so the times set above
    		    // survive.
    		    merChantInfo.setMerchantInfo(id, name, address, logo, photo, tag,tag_text);
    		} else
				return null;
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;

    	}

        return merChantInfo;
    }

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Returns "" unless both parts are non-empty; with start "08:00" and end "20:00" it returns
	 * "08:00-20:00".
	 */
	public String getTimeStr() {
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))
            return startTime + "-" + endTime;
        
        return "";
    }
	
}

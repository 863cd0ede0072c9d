/*
 * Carries only a merchant id and name, which parse reads from a JSON object and stores through
 * setMerchantInfo.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailMerchantInfo extends BaseEntity {
	
	private String id;
	private String name;
	
	public void setMerchantInfo(String id,String name){
		this.id = id;
		this.name = name;
	}
	
	public String getId(){
		return this.id;
	}
	
	public String getName(){
		return this.name;
	}
	
    /**
     * Returns null for a null argument or when reading throws; missing keys become "" rather than
     * null, so any non-null object yields an instance.
     */
    public static ProductDetailMerchantInfo parse(JSONObject jsonObj) throws JSONException {

    	ProductDetailMerchantInfo prodMerchantInfo = new ProductDetailMerchantInfo();
    	try{
	    	
	    	if(jsonObj != null){
		    	String id = jsonObj.optString("id", "");
		    	String name = jsonObj.optString("name", "");
		    	
		    	prodMerchantInfo.setMerchantInfo(id, name);
	    	}else{
	    		return null;
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}
    	
        return prodMerchantInfo;
    }
}

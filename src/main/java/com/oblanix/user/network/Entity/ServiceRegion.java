/*
 * Describes one service region with a code, name, city code and show-shop flag. parse reads the
 * strings and stores them through the private setRegionItem, and isShowShop turns the flag into a
 * boolean.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRegion extends BaseEntity {
	
	private String name;
	private String code;
	private String city_code;
	private String showShop;
	
    /**
     * Argument order is code, name, city code, flag, which differs from the order the fields are
     * declared in.
     */
    private void setRegionItem(String code,String name,String city_code,String showShop){
		this.code =code;
		this.name = name;
		this.city_code = city_code;
		this.showShop = showShop;
	}
	
	public String getName(){
		return this.name;
	}
	
	public String getCode(){
		return this.code;
	}

	public String getCityCode(){
		return this.city_code;
	}
	
	/**
	 * True only for the exact string "1"; a numeric JSON 1 reads as "1" through optString, while
	 * "true" or "01" give false.
	 */
	public boolean isShowShop(){
		return this.showShop.equals("1");
	}
	
    /**
     * A missing "show_shop" defaults to "0". If reading throws, the caught exception still returns
     * the instance, with showShop left null.
     */
    public static ServiceRegion parse(JSONObject jsonObj) throws JSONException {
    	
    	ServiceRegion item = null;
    	try{
    		item = new ServiceRegion();
	    	String name = jsonObj.optString("name", "");
	    	String code = jsonObj.optString("code", "");
	    	String cityCode = jsonObj.optString("city_code", "");
	    	String showShop = jsonObj.optString("show_shop", "0");
	    	item.setRegionItem(code, name, cityCode, showShop);
    	}catch(Exception e){
    		e.printStackTrace();
    	}

        return item;
    }
}

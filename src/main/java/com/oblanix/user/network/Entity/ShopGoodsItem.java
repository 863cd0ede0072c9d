/*
 * Holds one product as shown in a shop listing, plus a local in-cart count that parse never sets.
 * parse reads every field as a string with "" as the fallback and passes them all in one
 * setGoodsItem call. The label field comes from the "tags_text" key, separate from tag_text.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodsItem extends BaseEntity {

	private String id;
	private String merchant_id;
    private String category_id;
    private String category;
	private String name;
	private String photo;
	private String weight;
	private String price;
	private String original_price;
	private String tag;
	/**
	 * Starts at 0 and changes only through setCartCount, never through parsing.
	 */
	private int inCartCount;
	private String tag_text;
	/**
	 * Named lable to match its accessors; parse fills it from the "tags_text" key.
	 */
	private String lable;
	
    /**
     * Takes twelve strings by position: id, merchant id, category id, category, name, photo,
     * weight, price, original price, tag, tag text, label. Swapping two arguments still compiles
     * but stores values in the wrong fields. inCartCount is left as it was.
     */
    public void setGoodsItem(String id,String merchant_id,String category_id,String category,String name,String photo,String weight,String price,String original_price,String tag,String tag_text,String lable){
    	this.id =id;
    	this.merchant_id = merchant_id;
    	this.category_id = category_id;
    	this.category = category;
    	this.name = name;
    	this.photo = photo;
    	this.weight= weight;
    	this.price =price;
    	this.original_price = original_price;
    	this.tag = tag;
    	this.tag_text =tag_text;
    	this.lable= lable;
    }
    
    
    public void setCartCount(int count){
    	this.inCartCount = count;
    }
    
    public int getCartCount(){
    	return this.inCartCount;
    }
    
    /**
     * Returns the field id, which parse fills from the "id" key.
     */
    public String getProductId(){
    	return this.id;
    }
	
    public String getCategoryId(){
        return category_id;
    }

    public String getMerchantId(){
    	return this.merchant_id;
    }
    
    public String getCategory(){
    	return this.category;
    }
    
    public String getName(){
    	return this.name;
    }
	
    public String getPhoto(){
    	return this.photo;
    }
    
    public String getWeight(){
    	return this.weight;
    }
    
    public String getPrice(){
    	return this.price;
    }
    
    public String getOriginalPrice(){
    	return this.original_price;
    }
    
    public String getTag(){
    	return this.tag;
    }
    
    public String getTagText(){
    	return this.tag_text;
    }
    
    
    /**
     * The item is created before reading, so the return value is never null. setGoodsItem runs
     * last, so if reading throws (a null jsonObj, for example), the item comes back with all
     * fields null.
     */
    public static ShopGoodsItem parse(JSONObject jsonObj) throws JSONException {
    	ShopGoodsItem goodsItem = null;
    	try{
	    	goodsItem = new ShopGoodsItem();
	    	String id =jsonObj.optString("id", "");
	    	String catId = jsonObj.optString("category_id", "");
	    	// "tag_text" and "tags_text" are distinct keys: the first feeds getTagText, the second
	    	// becomes the label.
	    	goodsItem.setGoodsItem(id, 
	    			jsonObj.optString("merchant_id", ""), 
	    			catId, 
	    			jsonObj.optString("category", ""), 
	    			jsonObj.optString("name", ""), 
	    			jsonObj.optString("photo", ""), 
	    			jsonObj.optString("weight", ""), 
	    			jsonObj.optString("price", ""), 
	    			jsonObj.optString("original_price", ""), 
	    			jsonObj.optString("tag", ""), 
	    			jsonObj.optString("tag_text", ""),
	    			jsonObj.optString("tags_text", ""));

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
        return goodsItem;
    }


    /**
     * Label text from "tags_text", or whatever setLable last stored.
     */
    public String getLable() {
        return lable;
    }


    public void setLable(String lable) {
        this.lable = lable;
    }
}

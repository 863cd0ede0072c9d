/*
 * Holds one shopping cart line: the product fields of a listing entry plus quantity, merchant name
 * and status, set in bulk by setShoppingCartItem. Most fields are public, so callers can read and
 * write them directly as well as through the getters. temp1 is private and has its own accessors.
 * Nothing here parses JSON.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

public class ShoppingCart extends BaseEntity {
	
	public String product_id;
	public String merchant_id;
    public String category_id;
    public String category;
	public String name;
	public String photo;
	public String weight;
	public String price;
	public String original_price;
	public String tag;
	/**
	 * Quantity of this product in the cart, taken from setShoppingCartItem's nums argument and
	 * read by getNumbers.
	 */
	public int numbers;
	public String tag_text;
	public String merchant_name;
	/**
	 * Plain int with no range check, defaulting to 0; setShoppingCartItem does not set it.
	 */
	public int status;
	/**
	 * Public and without accessors, unlike the private temp1 below.
	 */
	public String temp2;
	private String temp1;
	
    /**
     * Takes its values by position like ShopGoodsItem.setGoodsItem, but ends with quantity and
     * merchant name and has no label; tag_text comes just before nums. status, temp1 and temp2 are
     * left untouched.
     */
    public void setShoppingCartItem(String product_id,String merchant_id,String category_id,String category,String name,String photo,String weight,String price,String original_price,String tag,String tag_text,int nums,String merchant_name){
    	this.product_id =product_id;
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
    	this.numbers = nums;
    	this.merchant_name = merchant_name;
    }
    
    
    /**
     * Besides writing the public field directly, this is the only way to change status.
     */
    public void setStatus(int status){
    	this.status = status;
    	
    }
    
    public int getStatus(){
    	return this.status;
    }
    
    
    
    public String getProductId(){
    	return this.product_id;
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
    
    public String getMerchantName(){
    	return this.merchant_name;
    }
    

    public int getNumbers(){
    	return this.numbers;
    }


    public String getTemp1() {
        return temp1;
    }


    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }
}

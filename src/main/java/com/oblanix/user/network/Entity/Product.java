/*
 * Holds one product line (name, category, photo, price, weight and quantity) as strings; parse
 * fills them from a JSON object through the setters, and the getters return them unchanged.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends BaseEntity {
	
	/**
	 * 商品名称
	 */
	private String mName;
	
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getName() {
		return mName;
	}
	
	/**
	 * 商品分类 
	 */
	private String mCategory;
	
	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}
	public String getCategory() {
		return mCategory;
	}
	
	/**
	 * 商品图片
	 */
	private String mPhoto;
	
	public void setPhoto(String mPhoto) {
		this.mPhoto = mPhoto;
	}
	public String getPhoto() {
		return mPhoto;
	}
	
	/**
	 * 商品价格
	 */
	private String mPrice;
	
	public void setPrice(String mPrice) {
		this.mPrice = mPrice;
	}
	public String getPrice() {
		return mPrice;
	}

	/**
	 * 重量
	 */
	private String mWeight;
	
	public void setWeight (String mWeight) {
		this.mWeight = mWeight;
	}
	public String getWeight() {
		return mWeight;
	}

	/**
	 * 数量
	 */
	private String mNum;
	
	public void setNum(String mNum) {
		this.mNum = mNum;
	}
	public String getNum() {
		return mNum;
	}
	
	
    /**
     * An object with no keys yields null. Otherwise all six keys are required: getString throws
     * JSONException on the first missing one, the partly filled product is dropped, and the
     * exception reaches the caller. A numeric value such as price 3.5 is stored in its string form
     * "3.5".
     */
    public static Product parse(JSONObject json) throws JSONException {

        Product product = new Product();
        if (json.length() == 0) {
            product = null;
        } else {
            product.setName(json.getString("name"));
            product.setCategory(json.getString("category"));
            product.setPhoto(json.getString("photo"));
            product.setPrice(json.getString("price"));
            product.setWeight(json.getString("weight"));
            product.setNum(json.getString("num"));
        }   
        return product;
    }
}

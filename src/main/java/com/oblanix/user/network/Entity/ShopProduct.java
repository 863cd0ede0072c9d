/*
 * Holds one product's fields as the server's strings. parse builds a fresh instance and assigns
 * the private fields directly, so afterwards only product id, photo and nums can be changed,
 * through their setters.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONObject;

/**
 * A product's detail, the "data" of Shop/product_detail. The product id is read from "id", as in
 * ShopGoodsItem.
 */
public class ShopProduct extends BaseEntity {

	private String product_id;
	private String merchant_id;
	private String category_id;
	private String category;
	private String name;
	private String photo;
	/**
	 * Weight and prices stay as text: optString turns a JSON number such as 12.5 into "12.5", so
	 * callers must parse it before any arithmetic.
	 */
	private String weight;
	private String price;
	private String original_price;
	private String tag;
	private String tag_text;
	private String merchant_name;
	private String content;
	/**
	 * parse does not read this field, so it stays null until setNums is called.
	 */
	private String nums;

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getMerchantId() {
		return merchant_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto() {
		return photo;
	}

	public String getWeight() {
		return weight;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public String getTag() {
		return tag;
	}

	public String getTagText() {
		return tag_text;
	}

	public String getMerchantName() {
		return merchant_name;
	}

	public String getContent() {
		return content;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	/**
	 * Missing keys become "".
	 */
	public static ShopProduct parse(JSONObject object) {
		// Fields are set directly rather than through setters, since most of them have none.
		ShopProduct model = new ShopProduct();
		model.product_id = object.optString("id", "");
		model.merchant_id = object.optString("merchant_id", "");
		model.category_id = object.optString("category_id", "");
		model.category = object.optString("category", "");
		model.name = object.optString("name", "");
		model.photo = object.optString("photo", "");
		model.weight = object.optString("weight", "");
		model.price = object.optString("price", "");
		model.original_price = object.optString("original_price", "");
		model.tag = object.optString("tag", "");
		model.tag_text = object.optString("tag_text", "");
		model.merchant_name = object.optString("merchant_name", "");
		model.content = object.optString("content", "");
		return model;
	}

}

/*
 * Simple coupon record with id, status, name, amount and content, filled by parse using optional
 * lookups.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponEntity extends BaseEntity {
	/**
	 * 优惠券id
	 */
	private String coupon_id;
	
	/**
	 * 优惠券状态
	 */
	private String statue;
	
	/**
	 * 优惠券名称
	 */
	private String name;
	
	/**
	 * 优惠券金额
	 */
	private String amount;
	
	/**
	 * 优惠券描述
	 */
	private String content;

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * A null object yields an empty entity with all fields null. The name is read from the nested
	 * "coupon_info" object, so a missing "coupon_info" throws out of this method uncaught. Content
	 * and amount are read from the top level, and other absent keys become empty strings.
	 */
	public static CouponEntity parse(JSONObject object) throws JSONException {
		CouponEntity model = new CouponEntity();
		if (object != null) {
			model.setCoupon_id(object.optString("coupon_id"));
			model.setStatue(object.optString("statue"));
			model.setName(object.optJSONObject("coupon_info").optString("name"));
			model.setContent(object.optString("content"));
			model.setAmount(object.optString("amount"));
		}
		return model;
	}
	
	
}

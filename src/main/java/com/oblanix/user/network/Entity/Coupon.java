/*
 * Parses one coupon record from JSON into display fields. These include a validity range built as
 * "start~end", an availability flag, the amount or discount chosen by type, and a balance. The
 * record also carries two UI flags, for selection and for showing details, which parse leaves
 * false.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;
import com.oblanix.user.common.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon extends BaseEntity{
	/**
	 * id
	 */
	private String id;
	
	/**
	 * 有效期(开始时间~结束时间)
	 */
	private String distance_desc;
	
	/**
	 * 优惠券名称
	 */
	private String name;
	
	/**
	 * 优惠券内容
	 */
	private String content;
	
	/**
	 * 类型,type为1时使用amount；type为2时使用discount。
	 */
	private String type;
	
	/**
	 * 折扣
	 */
	private String discount;
	
	/**
	 * 具体的金额
	 */
	private String amount;
	
	/**
	 * 使用类型
	 */
	private String use_type;
	
	/**
	 * 是否可以使用,非0为可以，0为不可以
	 */
	private int available;
	
	/**
	 * 是否选中 选中为true，未选中为false
	 */
	private boolean isSelect = false;
	
	/**
	 * 默认不展开详情
	 */
	private boolean isShowDetail = false;
		
	/**
	 * 距离使用限制天数
	 */
	private int distance_days;
	
	/**
	 * 优惠券余额
	 */
	private double balance = 0.0;
	
	public String getCoupon_id() {
		return id;
	}
	
	public void setCoupon_id(String couponId) {
		this.id = couponId;
	}
	
	public String getDistance_desc() {
		return distance_desc;
	}

	public void setDistance_desc(String distanceDesc) {
		this.distance_desc = distanceDesc;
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

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
	
	public String getUse_type() {
		return use_type;
	}

	public void setUse_type(String useType) {
		this.use_type = useType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * True for any non-zero value. A missing "available" key parses as 0, so the coupon counts as
	 * unavailable.
	 */
	public boolean isAvailable() {
		return this.available != 0;
	}

	public void setAvailable(int available) {
		this.available = available;
	}
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isShowDetail() {
		return isShowDetail;
	}

	public void setShowDetail(boolean isShowDetail) {
		this.isShowDetail = isShowDetail;
	}

	public int getDistance_days() {
		return distance_days;
	}

	public void setDistance_days(int distanceDays) {
		this.distance_days = distanceDays;
	}

	/**
	 * "id" and the "coupon_info" object with its content, type, use_type and name keys are
	 * required. If any is missing, the exception is caught and null is returned instead of a
	 * partial coupon. Type "1" reads amount, defaulting to "0"; type "2" requires discount. Any
	 * other type leaves both amount and discount null.
	 */
	public static Coupon parse(JSONObject object) throws JSONException {
		Coupon couponModel = null;
		JSONObject couponInfo;
		try {
				couponModel = new Coupon();
				couponModel.setCoupon_id(object.getString("id"));
				//转换起止时间
				String start = AppUtils.formatDate(object.optString("starttime"));
				String end = AppUtils.formatDate(object.optString("endtime"));
				// For example, formatted start and end values A and B give "A~B". The same "~"
				// joins them even when either date is empty.
				couponModel.setDistance_desc(start +"~"+end);
				couponModel.setAvailable(object.optInt("available"));
				couponModel.setDistance_days(object.optInt("distance_days",0));
				couponInfo = object.getJSONObject("coupon_info");
				couponModel.setContent(couponInfo.getString("content"));
				couponModel.setType(couponInfo.getString("type"));
				if (couponModel.getType().equals("1")) {
					couponModel.setAmount(couponInfo.optString("amount","0"));
				} else if (couponModel.getType().equals("2")){
					couponModel.setDiscount(couponInfo.getString("discount"));
				}
				couponModel.setUse_type(couponInfo.getString("use_type"));
				couponModel.setName(couponInfo.getString("name"));
				// Balance comes from coupon_info, not the outer object, and defaults to 0.0.
				couponModel.setBalance(couponInfo.optDouble("balance",0.0));		
		} catch (Exception e) {
			e.printStackTrace();
			couponModel = null;
		}
		return couponModel;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

}

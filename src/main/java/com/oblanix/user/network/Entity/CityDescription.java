/*
 * Holds one city's service configuration parsed from a JSON object: region and zone text, the
 * first service area's name and boundary, minimum order prices, customer-service details, working
 * hours and the accepted payment and top-up methods. parse fills the fields once through the
 * setters. The three list getters then rebuild Java lists from the stored JSON arrays on each
 * call. No shared state exists beyond the instance's own fields.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.map.BBTLatLng;
import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDescription extends BaseEntity{
	
	/**
	 * 更新时间
	 */
	private String lastupdatetime;	
	
	/**
	 * 服务地区
	 */
	private String region;
	
	/**
	 * region的字符串形式
	 */
	private String regions;
	
	/**
	 * 城市名称
	 */
	private String zone;
	
	/**
	 * 服务区域集合
	 */
	
	private JSONArray areas;
	
	/**
	 * 区域名
	 */
	private String name;
	
	/**
	 * 坐标
	 */
	private JSONArray coordinates;
	
	/**
	 * Cache for getCoordinatesList; it is replaced by a new list on every call, so it only
	 * reflects the last call.
	 */
	private ArrayList<BBTLatLng> coordinatesList;
	
	/**
	 * Raw JSON array of payment methods; getPaymentMethodList converts it to strings.
	 */
	private JSONArray payment_method;
	
	/**
	 * Raw JSON array of top-up methods; getTopupMethodList converts it to strings.
	 */
	private JSONArray topup_method;
	
	/**
	 * Rebuilt by getPaymentMethodList on each call, never filled by parse.
	 */
	private ArrayList<String> paymentMethodList;
	
	/**
	 * Rebuilt by getTopupMethodList on each call, never filled by parse.
	 */
	private ArrayList<String> topupMethodList;
	
	/**
	 * 合作方logo
	 */
	private String partner_logo;
	
	/**
	 * 配送最低消费
	 */
	private String buy_price;
	
	/**
	 * 代送最低消费
	 */
	private String deliver_price;
	
	/**
	 * 自提最低消费
	 */
	private String pickup_price;
	
	/**
	 * 联系客服方式
	 */
	private String contact_cs_method;
	
	/**
	 * 客服热线
	 */
	private String cs_hotline;
	
	/**
	 * 国家代码
	 */
	private String country_code;
	
	/**
	 * 客服工作时间
	 */
	private String cs_working_day;
	
	/**
	 * 客服非工作时间
	 */
	private String cs_non_working_day;
	
	/**
	 * rabbit工作时间
	 */
	private String rabbit_working_day;
	
	/**
	 * rabbit非工作时间
	 */
	private String rabbit_non_working_day;
	
	/**
	 * 时间区域
	 */
	private String time_zone;
	

	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}

	public String getLastupdatetime() {
		return lastupdatetime;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public JSONArray getAreas() {
		return areas;
	}

	public void setAreas(JSONArray areas) {
		this.areas = areas;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONArray getCoordinates() {
		return coordinates;
	}
	
	public String getPartner_logo() {
		return partner_logo;
	}

	public void setPartner_logo(String partner_logo) {
		this.partner_logo = partner_logo;
	}

	public void setCoordinates(JSONArray coordinates) {
		this.coordinates = coordinates;
	}

	public String getRegions() {
		return regions;
	}

	public void setRegions(String regions) {
		this.regions = regions;
	}

	/**
	 * Turns each coordinate entry, a "lng,lat" string with longitude first, into a BBTLatLng. For
	 * example, "114.17,22.28" gives lng 114.17 and lat 22.28. With no coordinates set, it returns
	 * an empty list rather than null.
	 */
	public ArrayList<BBTLatLng> getCoordinatesList() {
		JSONArray coordinatesArray = this.getCoordinates();
		// A fresh list on every call, so repeated calls do not append duplicate points.
		this.coordinatesList = new ArrayList<BBTLatLng>();
		String lng;
		String lat;
		if (coordinatesArray != null) {
			for (int i = 0; i < coordinatesArray.length(); i++) {
				BBTLatLng latLng = new BBTLatLng();
				// An entry without a comma, or with a part that is not a number, throws out of
				// this method and no list is returned.
				String lngLat[] = coordinatesArray.optString(i).split(",");
				lng = lngLat[0];
				lat = lngLat[1];
				latLng.setmLng(Double.parseDouble(lng));
				latLng.setmLat(Double.parseDouble(lat));
				this.coordinatesList.add(latLng);
			}
		} 
		return coordinatesList;
	}

	public String getBuy_price() {
		return buy_price;
	}

	public void setBuy_price(String buy_price) {
		this.buy_price = buy_price;
	}

	public String getDeliver_price() {
		return deliver_price;
	}

	public void setDeliver_price(String deliver_price) {
		this.deliver_price = deliver_price;
	}

	public String getPickup_price() {
		return pickup_price;
	}

	public void setPickup_price(String pickup_price) {
		this.pickup_price = pickup_price;
	}

	public String getContact_cs_method() {
		return contact_cs_method;
	}

	public void setContact_cs_method(String contact_cs_method) {
		this.contact_cs_method = contact_cs_method;
	}

	public String getCs_hotline() {
		return cs_hotline;
	}

	public void setCs_hotline(String cs_hotline) {
		this.cs_hotline = cs_hotline;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getCs_working_day() {
		return cs_working_day;
	}

	public void setCs_working_day(String cs_working_day) {
		this.cs_working_day = cs_working_day;
	}

	public String getCs_non_working_day() {
		return cs_non_working_day;
	}

	public void setCs_non_working_day(String cs_non_working_day) {
		this.cs_non_working_day = cs_non_working_day;
	}

	public String getRabbit_working_day() {
		return rabbit_working_day;
	}

	public void setRabbit_working_day(String rabbit_working_day) {
		this.rabbit_working_day = rabbit_working_day;
	}

	public String getRabbit_non_working_day() {
		return rabbit_non_working_day;
	}

	public void setRabbit_non_working_day(String rabbit_non_working_day) {
		this.rabbit_non_working_day = rabbit_non_working_day;
	}

	public String getTime_zone() {
		return time_zone;
	}

	public void setTime_zone(String time_zone) {
		this.time_zone = time_zone;
	}
	
	public void setPayment_method(JSONArray payment_method) {
		this.payment_method = payment_method;
	}

	public void setTopup_method(JSONArray topup_method) {
		this.topup_method = topup_method;
	}

	public JSONArray getPayment_method() {
		return payment_method;
	}	
	
	public JSONArray getTopup_method() {
		return topup_method;
	}

	/**
	 * Copies each payment entry as a string into a new list. It returns an empty list when the
	 * array is absent.
	 */
	public ArrayList<String> getPaymentMethodList() {
		JSONArray paymentArray = this.getPayment_method();
		this.paymentMethodList = new ArrayList<String>();
		if (paymentArray != null) {
			for (int i = 0; i < paymentArray.length(); i++) {
				paymentMethodList.add(paymentArray.optString(i));
			}
		}
		return paymentMethodList;
	}
	
	/**
	 * Same conversion as getPaymentMethodList, applied to the top-up array.
	 */
	public ArrayList<String> getTopupMethodList() {
		JSONArray topupArray = this.getTopup_method();
		this.topupMethodList = new ArrayList<String>();
		if (topupArray != null) {
			for (int i = 0; i < topupArray.length(); i++) {
				topupMethodList.add(topupArray.optString(i));
			}
		}
		return topupMethodList;
	}
	
	/**
	 * Every exception inside the try block is caught and printed, so the object is always
	 * returned, possibly half filled. Fields are set in order until the first failure. For
	 * example, if "splash_screen" is missing, the fields from lastupdatetime through coordinates
	 * are set and every later field stays null.
	 */
	public static CityDescription parse(JSONObject object) throws JSONException {
		CityDescription cDescription = null;
		try {
				cDescription = new CityDescription();
				cDescription.setLastupdatetime(object.optString("lastupdatetime",""));
				cDescription.setRegion(object.optString("region",""));
				cDescription.setZone(object.optString("zone",""));
				cDescription.setAreas(object.optJSONArray("areas"));
				// Only the first area supplies name and coordinates. A missing or empty "areas"
				// array fails here, which leaves every later field unset.
				cDescription.setName(object.optJSONArray("areas").optJSONObject(0).optString("name"));
				cDescription.setCoordinates(object.optJSONArray("areas").optJSONObject(0).optJSONArray("coordinates"));
				// The opt calls on nested objects return null when the key is absent. Chaining a
				// call on that null throws, which ends parsing at that point.
				cDescription.setPartner_logo(object.optJSONObject("splash_screen").optString("partner_logo", ""));
				cDescription.setRegions(object.optString("regions",""));
				// Each of the three prices looks up "min_service_fee" again, and all three need
				// that object to be present.
				cDescription.setBuy_price(object.optJSONObject("min_service_fee").optString("buy_price"));
				cDescription.setDeliver_price(object.optJSONObject("min_service_fee").optString("deliver_price"));
				cDescription.setPickup_price(object.optJSONObject("min_service_fee").optString("pickup_price"));
				cDescription.setPayment_method(object.optJSONArray("payment_method"));
				cDescription.setTopup_method(object.optJSONArray("topup_method"));
				cDescription.setContact_cs_method(object.optString("contact_cs_method"));
				cDescription.setCs_hotline(object.optString("cs_hotline"));
				cDescription.setCountry_code(object.optString("country_code"));
				// The customer-service hours and the rabbit hours use the same inner keys,
				// "working_day" and "non_working_day", under different parent objects.
				cDescription.setCs_working_day(object.optJSONObject("cs_hour").optString("working_day"));
				cDescription.setCs_non_working_day(object.optJSONObject("cs_hour").optString("non_working_day"));
				cDescription.setRabbit_working_day(object.optJSONObject("rabbit_hour").optString("working_day"));
				cDescription.setRabbit_non_working_day(object.optJSONObject("rabbit_hour").optString("non_working_day"));
				cDescription.setTime_zone(object.optString("time_zone"));				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cDescription;
	}
}

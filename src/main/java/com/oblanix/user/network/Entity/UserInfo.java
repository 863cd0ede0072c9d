/*
 * Models a user's id, phone and detail record, which parse builds from a response's data object.
 * The no-argument phone getter passes a non-empty number through the application's country-code
 * formatting, while the boolean overload returns the stored text unchanged.
 */
package com.oblanix.user.network.Entity;

import android.text.TextUtils;

import com.oblanix.user.KMApplication;
import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseEntity {

	private String user_id = "";
	private String userName = "";
	private String userPhone = "";
	private UserInfoDetail detail;

	public String getUserPhone() {
		// Null or empty phone text returns empty text and skips the formatting call.
		if(TextUtils.isEmpty(userPhone)) {
			return "";
		} else {
			return KMApplication.getInstance().getPhoneWithCountryCode(this.userPhone);
		}
	}

	/**
	 * The flag's value is ignored; every call returns the stored phone as it is.
	 */
	public String getUserPhone(boolean raw) {
		return this.userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public void setInfoDetail(UserInfoDetail detail) {
		this.detail = detail;
	}

	public UserInfoDetail getInfoDetail() {
		return detail;
	}

	public static UserInfo parse(JSONObject jsonObject) throws JSONException {
		UserInfo userinfo;
		if (jsonObject.has("data")) {
			userinfo = new UserInfo();
			JSONObject jsonObjData = jsonObject.getJSONObject("data");
			userinfo.setUserId(jsonObjData.getString("user_id"));
			// A missing phone falls back to a fixed placeholder text, which is non-empty and so
			// still goes through the country-code formatting in getUserPhone().
			userinfo.setUserPhone(jsonObjData.optString("phone", "暂无电话"));
			// detail is required; without it getJSONObject throws and the whole parse fails, as
			// nothing here catches the exception.
			JSONObject jsonDetail = jsonObjData.getJSONObject("detail");
			userinfo.setInfoDetail(UserInfoDetail.parse(jsonDetail));
		} else {
			userinfo = null;
		}
		return userinfo;
	}
}

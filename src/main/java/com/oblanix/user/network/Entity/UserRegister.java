/*
 * Holds a registration result parsed from a response's data object: user id, token, expiry and the
 * comma-separated extcs1 pair, like the login result but without a detail record.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends BaseEntity {

	private String taskerId;
	private String token;
	private String expire;
	private String extcs1;

	/**
	 * The user_id value is stored in the taskerId field, and setUserId and getUserId are its only
	 * accessors.
	 */
	public void setUserId(String taskerId) {
		this.taskerId = taskerId;
	}

	public String getUserId() {
		return taskerId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getExpire() {
		return expire;
	}

	public void setExtcs1(String extcs1) {
		this.extcs1 = extcs1;
	}

	public String getExtcs1() {
		return extcs1;
	}

	public String getImLoginId() {
		String imLoginId = null;
		if (this.extcs1.length() > 1) {
			try {
				imLoginId = this.extcs1.split(",")[0];
			} catch (NullPointerException e) {
			} catch (PatternSyntaxException e) {
			}
		}
		return imLoginId;
	}

	public String getImLoginPassword() {
		String imLoginPassword = null;
		// Index 1 is the second comma-separated part; "u1,p1" gives "p1", while a value of one
		// character or less returns null.
		if (this.extcs1.length() > 1) {
			try {
				imLoginPassword = this.extcs1.split(",")[1];
			} catch (NullPointerException e) {
			} catch (PatternSyntaxException e) {
			}
		}
		return imLoginPassword;
	}

	public static UserRegister parse(JSONObject jsonObject)
			throws JSONException {
		UserRegister data = null;
		if (jsonObject.has("data")) {
			data = new UserRegister();
			// Any exception while reading data is printed and swallowed, and the partly filled
			// instance is still returned.
			try {
				JSONObject jsonObjData = jsonObject.getJSONObject("data");
				data.setUserId(jsonObjData.getString("user_id"));
				data.setToken(jsonObjData.getString("token"));
				data.setExpire(jsonObjData.getString("expire"));
				data.setExtcs1(jsonObjData.optString("extcs1", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}

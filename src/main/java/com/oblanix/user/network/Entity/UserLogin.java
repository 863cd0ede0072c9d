/*
 * Holds a login result parsed from a response's data object: user id, token, expiry text, user
 * detail and an extcs1 string. extcs1 is a comma-separated pair whose first and second parts are
 * returned as the IM login id and password.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin extends BaseEntity {

	private String userId;
	private String token;
	private String expire;
	private UserInfoDetail info;
	private String extcs1;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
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

	public void setInfo(UserInfoDetail info) {
		this.info = info;
	}

	public UserInfoDetail getInfo() {
		return info;
	}

	public void setExtcs1(String extcs1) {
		this.extcs1 = extcs1;
	}

	public String getExtcs1() {
		return extcs1;
	}

	public String getImLoginId() {
		String imLoginId = null;
		// Only values longer than one character are split; "a,b" gives "a" here and "b" from the
		// password getter, while a one-character value leaves null.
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
		if (this.extcs1.length() > 1) {
			try {
				imLoginPassword = this.extcs1.split(",")[1];
			} catch (NullPointerException e) {
			} catch (PatternSyntaxException e) {
			}
		}
		return imLoginPassword;
	}

	public static UserLogin parse(JSONObject jsonObject) throws JSONException {
		UserLogin data = null;
		if (jsonObject.has("data")) {
			data = new UserLogin();
			// A missing or mistyped key stops the filling at that point; the error is printed and
			// the partly filled object is still returned.
			try {
				JSONObject jsonObjData = jsonObject.getJSONObject("data");
				data.setUserId(jsonObjData.getString("user_id"));
				data.setToken(jsonObjData.getString("token"));
				data.setExpire(jsonObjData.getString("expire"));
				JSONObject jsonObjInfo = jsonObjData.getJSONObject("info");
				data.setInfo(UserInfoDetail.parse(jsonObjInfo));
				// optString gives empty text when extcs1 is absent, so both IM getters then return
				// null.
				data.setExtcs1(jsonObjData.optString("extcs1", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}

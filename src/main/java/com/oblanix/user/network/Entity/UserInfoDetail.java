package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONObject;

/**
 * The user's profile, the "info" object of a login and the "detail" object of User/info. It is
 * stored with Gson inside UserInfo, so the field names are the stored keys.
 */
public class UserInfoDetail extends BaseEntity {

	private String userName;

	private String userAvatar = "";

	private String email;

	private String firstName;

	private String lastName;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserAvatar() {
		return this.userAvatar;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return this.email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return this.lastName;
	}

	/**
	 * Reads name, avatar, email, firstname and lastname; missing keys become "".
	 */
	public static UserInfoDetail parse(JSONObject object) {
		UserInfoDetail model = new UserInfoDetail();
		model.setUserName(object.optString("name", ""));
		model.setUserAvatar(object.optString("avatar", ""));
		model.setEmail(object.optString("email", ""));
		model.setFirstName(object.optString("firstname", ""));
		model.setLastName(object.optString("lastname", ""));
		return model;
	}

}

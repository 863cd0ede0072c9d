/*
 * Holds the user who owns an order as id, phone, name, avatar and extcs1 strings, and builds it
 * from the user object in an order's JSON; VxtOrderDetail_Data.parse fetches that object and calls
 * parse here.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VxtOrderDetail_User extends BaseEntity {
    private String user_id;
    private String phone;
    private String name;
    private String extcs1;
    private String avatar;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setExtcs1(String extcs1) {
        this.extcs1 = extcs1;
    }

    public String getExtcs1() {
        return extcs1;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns null for an object with no keys, so an order whose user is {} has no user; otherwise
     * each value is read with optString and becomes "" when its key is absent. A null argument
     * fails with NullPointerException at the length check.
     */
    public static VxtOrderDetail_User parse(JSONObject _user) throws JSONException {
        if(_user.length() == 0)
            return null;

        VxtOrderDetail_User _vxtUser = new VxtOrderDetail_User();
        _vxtUser.setUser_id(_user.optString("user_id", ""));
        _vxtUser.setPhone(_user.optString("phone", ""));
        _vxtUser.setName(_user.optString("name", ""));
        _vxtUser.setAvatar(_user.optString("avatar", ""));
        _vxtUser.setExtcs1(_user.optString("extcs1", ""));

        return _vxtUser;
    }
}

/*
 * Holds the tasker attached to an order as id, phone, name, avatar and extcs1 strings, and builds
 * it from the tasker object in an order's JSON; VxtOrderDetail_Data.parse fetches that object and
 * calls parse here.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VxtOrderDetail_Tasker extends BaseEntity{
    private String tasker_id;
    private String phone;
    private String name;
    private String extcs1;
    private String avatar;

    public void setTasker_id(String tasker_id) {
        this.tasker_id = tasker_id;
    }

    public String getTasker_id() {
        return tasker_id;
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
     * Returns null for an object with no keys, so an order whose tasker is {} has no tasker;
     * otherwise each value is read with optString and becomes "" when its key is absent. A null
     * argument fails with NullPointerException at the length check.
     */
    public static VxtOrderDetail_Tasker parse(JSONObject _tasker) throws JSONException {
        if(_tasker.length() == 0)
            return null;

        VxtOrderDetail_Tasker _ta = new VxtOrderDetail_Tasker();
        _ta.setTasker_id(_tasker.optString("tasker_id", ""));
        _ta.setPhone(_tasker.optString("phone", ""));
        _ta.setName(_tasker.optString("name", ""));
        _ta.setAvatar(_tasker.optString("avatar", ""));
        _ta.setExtcs1(_tasker.optString("extcs1", ""));

        return _ta;
    }
}

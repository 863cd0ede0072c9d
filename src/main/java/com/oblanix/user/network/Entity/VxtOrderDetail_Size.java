/*
 * Holds an order package's width, height and depth as strings and builds them from the size object
 * in an order's JSON, which VxtOrderDetail_Data.parse supplies.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VxtOrderDetail_Size extends BaseEntity {
    private String depth;
    private String width;
    private String height;

    public void setd(String depth) {
        this.depth = depth;
    }

    public String getd() {
        return depth;
    }

    public void setw(String width) {
        this.width = width;
    }

    public String getw() {
        return width;
    }

    public void seth(String height) {
        this.height = height;
    }

    public String geth() {
        return height;
    }

    /**
     * An object with no keys gives null. Otherwise the error value goes to the inherited setError
     * with default 0, and w, h and d each default to "0", so a parsed size never holds null
     * dimensions.
     */
    public static VxtOrderDetail_Size parse(JSONObject _obj) throws JSONException {
        if(_obj.length() == 0)
            return null;

        VxtOrderDetail_Size _size = new VxtOrderDetail_Size();
        _size.setError(_obj.optInt("error", 0));
        _size.setw(_obj.optString("w", "0"));
        _size.seth(_obj.optString("h", "0"));
        _size.setd(_obj.optString("d", "0"));

        return _size;
    }
}

/*
 * Holds a latitude/longitude pair plus an integer free value, built from JSON by fromJson or
 * directly through the constructor.
 */
package com.oblanix.user.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionInfo {
    private double latitude;
    private double longitude;
    private int free;
    public PositionInfo(double latitude, double longitude,int _free) {
        this.free=_free;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    /**
     * latitude and longitude are required and must be numbers or numeric strings, otherwise
     * getDouble throws; free defaults to 0 when absent.
     */
    public static PositionInfo fromJson(JSONObject src) throws JSONException{
        return new PositionInfo(src.getDouble("latitude"),src.getDouble("longitude")
                ,src.optInt("free",0));
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
